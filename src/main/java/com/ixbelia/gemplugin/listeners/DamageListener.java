/*
 * Handles gem effects that come through damage and projectile events. Pain Fang hits replace
 * normal damage, Ender gem dragon fireballs stun players by distance, and immunity cancels every
 * damage event to a player. When an Ender fireball lands, it stuns the player it hit and nearby
 * players. One tick later it tags the closest area-effect cloud, so that cloud's later
 * applications stun too. The two tagged-cloud collections are shared by the scheduled tasks and
 * the cloud handler, and each tag is dropped 200 ticks after it is set.
 */
package com.ixbelia.gemplugin.listeners;

import com.ixbelia.gemplugin.GemPlugin;
import com.ixbelia.gemplugin.abilities.GemAbilities;
import com.ixbelia.gemplugin.abilities.GemGadgetAbilities;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.DragonFireball;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.AreaEffectCloudApplyEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.projectiles.ProjectileSource;

public class DamageListener implements Listener {
    private final GemPlugin plugin = GemPlugin.getInstance();
    private final GemAbilities gemAbilities = plugin.getGemAbilities();
    private final GemGadgetAbilities gadgetAbilities = plugin.getGadgetAbilities();
    /**
     * Ids of clouds recognised as coming from an Ender fireball; each id stays here for 200 ticks
     * after tagging.
     */
    private final Set<UUID> taggedEnderClouds = new HashSet<>();
    /**
     * Maps a cloud id to the fireball's owner. There is no entry when no owner was found, so get
     * returns null and nobody is exempt from that cloud.
     */
    private final Map<UUID, UUID> taggedEnderCloudOwners = new HashMap<>();
    
    @EventHandler
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player)) return;
        
        // Check for Pain Fang hits
        if (gemAbilities.isPainFang(event.getDamager())) {
            // The hit is cancelled whether or not registerPainFangHit accepts it, so a fang never
            // deals vanilla damage; a false result only skips the custom effect.
            event.setCancelled(true);
            if (!gemAbilities.registerPainFangHit(event.getDamager(), (Player) event.getEntity())) {
                return;
            }
            gemAbilities.applyPainFangHit((Player) event.getEntity());
        }
    }

    @EventHandler
    public void onProjectileHit(ProjectileHitEvent event) {
        if (!(event.getEntity() instanceof DragonFireball)) return;
        DragonFireball fireball = (DragonFireball) event.getEntity();
        if (!gemAbilities.isEnderGemFireball(fireball)) return;

        Location hitLocation = fireball.getLocation();
        Entity hitEntity = event.getHitEntity();
        ProjectileSource shooter = fireball.getShooter();
        // An owner recorded on the fireball wins; the shooter is used only when none is recorded.
        UUID ownerId = gemAbilities.getGemAbilityOwner(fireball);
        if (ownerId == null && shooter instanceof Player) {
            ownerId = ((Player) shooter).getUniqueId();
        }

        if (hitEntity instanceof Player) {
            applyEnderStun((Player) hitEntity, ownerId, 7000L);
        }

        // The cloud search runs one tick later, so the location is cloned and the owner copied
        // into an effectively final variable for the lambda.
        Location cloudCenterLater = hitLocation.clone();
        UUID ownerIdFinal = ownerId;
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> tagNearbyEnderClouds(cloudCenterLater, ownerIdFinal), 1L);
        // The shooter and the directly hit player are skipped here. Everyone else in the world
        // within 4 blocks is stunned: a player 1.2 blocks away for 4000 ms, one 3 blocks away for
        // 1000 ms.
        for (Player nearby : hitLocation.getWorld().getPlayers()) {
            if (shooter instanceof Player && nearby.getUniqueId().equals(((Player) shooter).getUniqueId())) {
                continue;
            }
            if (hitEntity instanceof Player && nearby.getUniqueId().equals(((Player) hitEntity).getUniqueId())) {
                continue;
            }
            double dist = nearby.getLocation().distance(hitLocation);
            if (dist <= 4.0) {
                if (dist <= 1.5) {
                    applyEnderStun(nearby, ownerId, 4000L);
                } else {
                    applyEnderStun(nearby, ownerId, 1000L);
                }
            }
        }
    }

    @EventHandler
    public void onAreaEffectCloudApply(AreaEffectCloudApplyEvent event) {
        // Only clouds tagged within the last 200 ticks are handled; other clouds are left
        // untouched.
        if (!taggedEnderClouds.contains(event.getEntity().getUniqueId())) return;
        Location center = event.getEntity().getLocation();
        UUID ownerId = taggedEnderCloudOwners.get(event.getEntity().getUniqueId());
        for (LivingEntity entity : event.getAffectedEntities()) {
            if (entity instanceof Player) {
                // Distance is measured to the cloud's own location, with the same 1.5-block split
                // as the impact splash.
                double dist = entity.getLocation().distance(center);
                if (dist <= 1.5) {
                    applyEnderStun((Player) entity, ownerId, 4000L);
                } else {
                    applyEnderStun((Player) entity, ownerId, 1000L);
                }
            }
        }
    }

    private void applyEnderStun(Player player, UUID ownerId, long durationMs) {
        // The owner is never stunned by their own fireball or its cloud. Each stun grants 15 s of
        // immunity, so the splash and the repeated cloud ticks cannot stun the same player again
        // within that window.
        if (player.getUniqueId().equals(ownerId)) return;
        if (gadgetAbilities.isEnderFireballStunImmune(player)) return;
        gadgetAbilities.stunPlayer(player, durationMs);
        gadgetAbilities.setEnderFireballStunImmune(player, 15000L);
        player.sendMessage("§5You are trapped in dragon breath!");
    }

    /**
     * Picks the single area-effect cloud nearest the impact inside a box reaching 5 blocks on each
     * axis. It compares squared distances because only their order matters; if no cloud is found,
     * nothing is tagged.
     */
    private void tagNearbyEnderClouds(Location center, UUID ownerId) {
        AreaEffectCloud closest = null;
        double bestDist = Double.MAX_VALUE;
        for (Entity entity : center.getWorld().getNearbyEntities(center, 5, 5, 5)) {
            if (entity instanceof AreaEffectCloud) {
                double dist = entity.getLocation().distanceSquared(center);
                if (dist < bestDist) {
                    bestDist = dist;
                    closest = (AreaEffectCloud) entity;
                }
            }
        }
        if (closest != null) {
            UUID cloudId = closest.getUniqueId();
            taggedEnderClouds.add(cloudId);
            if (ownerId != null) {
                taggedEnderCloudOwners.put(cloudId, ownerId);
            }
            // After 200 ticks the cloud is untagged, and onAreaEffectCloudApply ignores it from
            // then on.
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                taggedEnderClouds.remove(cloudId);
                taggedEnderCloudOwners.remove(cloudId);
            }, 200L);
        }
    }
    
    @EventHandler
    public void onEntityDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player)) return;
        
        Player player = (Player) event.getEntity();
        
        // Check for immunity - cancel damage if player has immunity
        if (gemAbilities.hasImmunity(player)) {
            // The message is sent on every blocked event, so repeated damage such as fire ticks
            // sends it repeatedly.
            event.setCancelled(true);
            player.sendMessage("§aDamage blocked by immunity!");
        }
    }
}
