package com.ixbelia.gemplugin.listeners;

import com.ixbelia.gemplugin.GemPlugin;
import com.ixbelia.gemplugin.abilities.GemGadgetAbilities;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityKnockbackByEntityEvent;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

/**
 * Applies the timed gadget effects whose state GemGadgetAbilities holds.
 */
public class GadgetEffectListener implements Listener {
    private final GemGadgetAbilities gadgetAbilities = GemPlugin.getInstance().getGadgetAbilities();

    /**
     * Fire: the marked hit is used up only when it lands on a player.
     */
    @EventHandler(ignoreCancelled = true)
    public void onFireNullifyHit(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player) || !(event.getDamager() instanceof Player)) return;
        if (!gadgetAbilities.consumePendingFireNullify((Player) event.getDamager())) return;

        Player victim = (Player) event.getEntity();
        victim.removePotionEffect(PotionEffectType.FIRE_RESISTANCE);
        gadgetAbilities.blockFireResistance(victim, 300000L); // 5 minutes
    }

    @EventHandler
    public void onPotionEffect(EntityPotionEffectEvent event) {
        if (!(event.getEntity() instanceof Player)) return;
        // The new effect is null when an effect is removed.
        PotionEffect newEffect = event.getNewEffect();
        if (newEffect == null || !PotionEffectType.FIRE_RESISTANCE.equals(newEffect.getType())) return;
        if (gadgetAbilities.isFireResistanceBlocked((Player) event.getEntity())) {
            event.setCancelled(true);
        }
    }

    /**
     * Stun: the position is held, but the head may still turn.
     */
    @EventHandler
    public void onStunnedMove(PlayerMoveEvent event) {
        Location from = event.getFrom();
        Location to = event.getTo();
        if (to == null || !gadgetAbilities.isStunned(event.getPlayer())) return;
        if (from.getX() == to.getX() && from.getY() == to.getY() && from.getZ() == to.getZ()) return;

        Location held = from.clone();
        held.setYaw(to.getYaw());
        held.setPitch(to.getPitch());
        event.setTo(held);
    }

    /**
     * Air: with allow-flight granted, the second jump press toggles flight; that toggle becomes a
     * single boost until the player lands.
     */
    @EventHandler
    public void onDoubleJump(PlayerToggleFlightEvent event) {
        Player player = event.getPlayer();
        if (!event.isFlying() || !gadgetAbilities.hasDoubleJump(player)) return;

        event.setCancelled(true);
        player.setFlying(false);
        if (gadgetAbilities.hasUsedDoubleJump(player)) return;

        Vector boost = player.getLocation().getDirection().multiply(0.6);
        boost.setY(1.0);
        player.setVelocity(boost);
        gadgetAbilities.setUsedDoubleJump(player, true);
        player.setAllowFlight(false);
    }

    /**
     * Air: landing gives the double jump back; once the window is over, a survival or adventure
     * player loses allow-flight.
     */
    @EventHandler
    public void onDoubleJumpMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        if (!gadgetAbilities.hasDoubleJump(player)) {
            GameMode mode = player.getGameMode();
            if (player.getAllowFlight() && (mode == GameMode.SURVIVAL || mode == GameMode.ADVENTURE)) {
                player.setAllowFlight(false);
            }
            return;
        }
        if (player.isOnGround() && gadgetAbilities.hasUsedDoubleJump(player)) {
            gadgetAbilities.setUsedDoubleJump(player, false);
            player.setAllowFlight(true);
        }
    }

    /**
     * Mining.
     */
    @EventHandler
    public void onBlockDamage(BlockDamageEvent event) {
        if (gadgetAbilities.hasInstantMine(event.getPlayer())) {
            event.setInstaBreak(true);
        }
    }

    /**
     * Iron removes knockback; Pain doubles it. No knockback wins when both apply.
     */
    @EventHandler
    public void onKnockback(EntityKnockbackByEntityEvent event) {
        if (!(event.getEntity() instanceof Player)) return;
        Player player = (Player) event.getEntity();
        if (gadgetAbilities.hasNoKnockback(player)) {
            event.setFinalKnockback(new Vector());
        } else if (gadgetAbilities.hasDoubleKnockback(player)) {
            event.setFinalKnockback(event.getFinalKnockback().multiply(2));
        }
    }

    /**
     * Water and Speed.
     */
    @EventHandler
    public void onFallDamage(EntityDamageEvent event) {
        if (event.getCause() != EntityDamageEvent.DamageCause.FALL || !(event.getEntity() instanceof Player)) return;
        if (gadgetAbilities.hasNoFall((Player) event.getEntity())) {
            event.setCancelled(true);
        }
    }

    /**
     * Strength: the cage's cobwebs cannot be broken.
     */
    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        if (gadgetAbilities.isProtectedCobweb(event.getBlock())) {
            event.setCancelled(true);
        }
    }
}
