/*
 * Runs the sixteen gadget types a player fires from a gem item, and keeps the timed effects they
 * leave behind. executeGadgetAbility checks the item, its bound type and the cooldown, then calls
 * one private execute method. Only when that call succeeds does it play the shared particle ring
 * and start the cooldown. Timed effects are maps from player UUID to an expiry time, read by the
 * public has/is methods through isActive, which drops an entry once it has passed. The ice and
 * cobweb gadgets replace blocks, record BlockSnapshots and schedule restoreBlocks 200 ticks later,
 * while changedBlocks stops two gadgets from claiming the same block.
 */
package com.ixbelia.gemplugin.abilities;

import com.ixbelia.gemplugin.GemPlugin;
import com.ixbelia.gemplugin.enums.GadgetType;
import com.ixbelia.gemplugin.managers.CooldownManager;
import com.ixbelia.gemplugin.managers.GadgetManager;
import com.ixbelia.gemplugin.managers.GemManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class GemGadgetAbilities {

    private final GemPlugin plugin;
    private final CooldownManager cooldownManager;
    private final GadgetManager gadgetManager;
    private final GemManager gemManager;

    /**
     * Each map below goes from a player's UUID to the wall-clock time in milliseconds at which the
     * effect ends. This one marks a fire gadget charge waiting for its hit, valid 60 seconds from
     * use.
     */
    private final Map<UUID, Long> pendingFireNullifyHits;
    /**
     * Written by blockFireResistance, which overwrites any earlier expiry, even a later one.
     */
    private final Map<UUID, Long> blockedFireResistancePlayers;
    /**
     * Only ever extended by stunPlayer, never shortened.
     */
    private final Map<UUID, Long> stunnedPlayers;
    private final Map<UUID, Long> enderFireballStunImmunePlayers;
    private final Map<UUID, Long> doubleJumpPlayers;
    /**
     * Players who have spent the one extra jump in their current window; hasUsedDoubleJump drops
     * the entry once the window has run out.
     */
    private final Set<UUID> usedDoubleJump;
    private final Map<UUID, Long> instantMinePlayers;
    private final Map<UUID, Long> noKnockbackPlayers;
    private final Map<UUID, Long> doubleKnockbackPlayers;
    private final Map<UUID, Long> noFallPlayers;
    /**
     * Keys from blockKey of the cobwebs placed by the strength cage, removed after the cage is
     * restored.
     */
    private final Set<String> protectedCobwebs;
    /**
     * Holds the keys of blocks that a gadget has changed and is yet to restore, so that a later
     * snapshot never takes them for the original block.
     */
    private final Set<String> changedBlocks;

    /**
     * The three managers are read from the plugin once here, so they must already exist when this
     * object is built.
     */
    public GemGadgetAbilities(GemPlugin plugin) {
        this.plugin = plugin;
        this.cooldownManager = plugin.getCooldownManager();
        this.gadgetManager = plugin.getGadgetManager();
        this.gemManager = plugin.getGemManager();
        this.pendingFireNullifyHits = new HashMap<>();
        this.blockedFireResistancePlayers = new HashMap<>();
        this.stunnedPlayers = new HashMap<>();
        this.enderFireballStunImmunePlayers = new HashMap<>();
        this.doubleJumpPlayers = new HashMap<>();
        this.usedDoubleJump = new HashSet<>();
        this.instantMinePlayers = new HashMap<>();
        this.noKnockbackPlayers = new HashMap<>();
        this.doubleKnockbackPlayers = new HashMap<>();
        this.noFallPlayers = new HashMap<>();
        this.protectedCobwebs = new HashSet<>();
        this.changedBlocks = new HashSet<>();
    }

    /**
     * Checks run in a fixed order: the item must be a gem, its bound gadget must match the
     * requested type, and that type's cooldown must be clear. Each failure messages the player and
     * returns false before any effect runs.
     */
    public boolean executeGadgetAbility(Player player, GadgetType gadgetType, ItemStack gadgetItem) {
        if (!gemManager.isGem(gadgetItem)) {
            player.sendMessage("§cBind this gadget into a gem first.");
            return false;
        }

        if (gemManager.getBoundGadgetType(gadgetItem) != gadgetType) {
            player.sendMessage("§cThis gem does not contain that gadget ability.");
            return false;
        }

        // ICE gives the key gadget_ice, so each gadget type has its own cooldown.
        String cooldownKey = "gadget_" + gadgetType.name().toLowerCase();
        if (cooldownManager.hasCooldown(player, cooldownKey)) {
            long remaining = cooldownManager.getRemainingCooldown(player, cooldownKey);
            // Integer division drops the fraction, so a remaining value of 1999 reads as 1 second.
            player.sendMessage("§cGadget on cooldown! " + (remaining / 1000) + " seconds remaining.");
            return false;
        }

        boolean success = false;
        long cooldown = 0;

        // There is no default branch, so a type not listed leaves success false and sets no
        // cooldown. Each case sets its cooldown in milliseconds next to the call.
        switch (gadgetType) {
            case FIRE -> {
                success = executeFireGadget(player);
                cooldown = 600000; // 10 minutes
            }
            case ICE -> {
                success = executeIceGadget(player);
                cooldown = 120000; // 2 minutes
            }
            case LAVA -> {
                success = executeLavaGadget(player);
                cooldown = 600000; // 10 minutes
            }
            case SAND -> {
                success = executeSandGadget(player);
                cooldown = 180000; // 3 minutes
            }
            case IRON -> {
                success = executeIronGadget(player);
                cooldown = 300000; // 5 minutes
            }
            case LIGHTNING -> {
                success = executeLightningGadget(player);
                cooldown = 120000; // 2 minutes
            }
            case STRENGTH -> {
                success = executeStrengthGadget(player);
                cooldown = 180000; // 3 minutes
            }
            case HEALING -> {
                success = executeHealingGadget(player);
                cooldown = 180000; // 3 minutes
            }
            case AIR -> {
                success = executeAirGadget(player);
                cooldown = 180000; // 3 minutes
            }
            case WATER -> {
                success = executeWaterGadget(player);
                cooldown = 120000; // 2 minutes
            }
            case SHADOW -> {
                success = executeShadowGadget(player);
                cooldown = 120000; // 2 minutes
            }
            case SPEED -> {
                success = executeSpeedGadget(player);
                cooldown = 300000; // 5 minutes
            }
            case PAIN -> {
                success = executePainGadget(player);
                cooldown = 180000; // 3 minutes
            }
            case MINING -> {
                success = executeMiningGadget(player);
                cooldown = 120000; // 2 minutes
            }
            case ENDER -> {
                success = executeEnderGadget(player);
                cooldown = 120000; // 2 minutes
            }
            case GLUTTONY -> {
                success = executeGluttonyGadget(player);
                cooldown = 180000; // 3 minutes
            }
        }

        // Particles and cooldown follow only a successful call, so a gadget that found no target
        // can be retried at once.
        if (success) {
            playGadgetParticles(player, gadgetType);
            cooldownManager.setCooldown(player, cooldownKey, cooldown);
        }

        return success;
    }

    /**
     * One-shot: a live charge is removed as it is reported, so each fire gadget use yields true at
     * most once. An expired charge yields false.
     */
    public boolean consumePendingFireNullify(Player player) {
        return takeActive(pendingFireNullifyHits, player.getUniqueId());
    }

    public void blockFireResistance(Player player, long durationMillis) {
        blockedFireResistancePlayers.put(player.getUniqueId(), System.currentTimeMillis() + durationMillis);
    }

    public boolean isFireResistanceBlocked(Player player) {
        return isActive(blockedFireResistancePlayers, player.getUniqueId());
    }

    public boolean isStunned(Player player) {
        return isActive(stunnedPlayers, player.getUniqueId());
    }

    /**
     * Keeps whichever expiry is later. For example, a 2 s stun applied with 4 s still left keeps
     * the 4 s end time.
     */
    public void stunPlayer(Player player, long durationMillis) {
        long expiresAt = System.currentTimeMillis() + durationMillis;
        Long current = stunnedPlayers.get(player.getUniqueId());
        if (current == null || current < expiresAt) {
            stunnedPlayers.put(player.getUniqueId(), expiresAt);
        }
    }

    public boolean isEnderFireballStunImmune(Player player) {
        return isActive(enderFireballStunImmunePlayers, player.getUniqueId());
    }

    public void setEnderFireballStunImmune(Player player, long durationMillis) {
        enderFireballStunImmunePlayers.put(player.getUniqueId(), System.currentTimeMillis() + durationMillis);
    }

    public boolean hasDoubleJump(Player player) {
        return isActive(doubleJumpPlayers, player.getUniqueId());
    }

    /**
     * Once the double-jump window has expired, the used flag is dropped too, so the next air
     * gadget starts unused.
     */
    public boolean hasUsedDoubleJump(Player player) {
        if (!hasDoubleJump(player)) {
            usedDoubleJump.remove(player.getUniqueId());
            return false;
        }
        return usedDoubleJump.contains(player.getUniqueId());
    }

    public void setUsedDoubleJump(Player player, boolean used) {
        if (used) {
            usedDoubleJump.add(player.getUniqueId());
        } else {
            usedDoubleJump.remove(player.getUniqueId());
        }
    }

    public boolean hasInstantMine(Player player) {
        return isActive(instantMinePlayers, player.getUniqueId());
    }

    public boolean hasNoKnockback(Player player) {
        return isActive(noKnockbackPlayers, player.getUniqueId());
    }

    public boolean hasDoubleKnockback(Player player) {
        return isActive(doubleKnockbackPlayers, player.getUniqueId());
    }

    public boolean hasNoFall(Player player) {
        return isActive(noFallPlayers, player.getUniqueId());
    }

    /**
     * Matches on world and block coordinates only, so whatever block now sits at a caged cell is
     * reported while its key is held.
     */
    public boolean isProtectedCobweb(Block block) {
        return protectedCobwebs.contains(blockKey(block));
    }

    private boolean executeFireGadget(Player player) {
        // The charge waits up to 60 seconds for a hit and is spent by consumePendingFireNullify.
        pendingFireNullifyHits.put(player.getUniqueId(), System.currentTimeMillis() + 60000L);
        player.sendMessage("§cYour next hit will suppress fire resistance for 5 minutes.");
        player.playSound(player.getLocation(), Sound.ITEM_FIRECHARGE_USE, 1f, 1f);
        player.getWorld().spawnParticle(Particle.FLAME, player.getLocation().add(0, 1, 0), 30, 0.4, 0.6, 0.4, 0.02);
        return true;
    }

    private boolean executeLavaGadget(Player player) {
        Player target = getNearestPlayer(player, 20.0);
        if (target == null) {
            player.sendMessage("§cNo player found within 20 blocks.");
            return false;
        }

        PlayerInventory inventory = target.getInventory();
        // Slots are scanned from 0 upward, and the loop returns after the first water bucket. At
        // most one stack becomes lava, keeping its stack size.
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null && item.getType() == Material.WATER_BUCKET) {
                inventory.setItem(slot, new ItemStack(Material.LAVA_BUCKET, item.getAmount()));
                player.sendMessage("§6You corrupted " + target.getName() + "'s water bucket.");
                target.sendMessage("§cYour water bucket was turned into lava!");
                target.playSound(target.getLocation(), Sound.ITEM_BUCKET_EMPTY_LAVA, 1f, 1f);
                return true;
            }
        }

        player.sendMessage("§cThe nearest player has no water bucket to corrupt.");
        return false;
    }

    private boolean executeWaterGadget(Player player) {
        // No-fall lasts 10 seconds, longer than the 3-second lift, so it still covers the fall
        // back down.
        noFallPlayers.put(player.getUniqueId(), System.currentTimeMillis() + 10000L);
        // Runs every tick starting at once; 60 runs give the 3 seconds in the message at 20 ticks
        // per second, and a logout cancels it early.
        new BukkitRunnable() {
            private int ticks = 0;

            @Override
            public void run() {
                if (!player.isOnline() || ticks >= 60) {
                    cancel();
                    return;
                }

                Location location = player.getLocation();
                // Scaling the look direction by 0.18 gives a slow drift. Its vertical part is then
                // set to at least 0.35 upward, keeping any faster rise the player already has.
                Vector velocity = location.getDirection().multiply(0.18);
                velocity.setY(Math.max(player.getVelocity().getY(), 0.35));
                player.setVelocity(velocity);

                player.getWorld().spawnParticle(Particle.BUBBLE_COLUMN_UP, location, 20, 0.35, 0.8, 0.35, 0.02);
                player.getWorld().spawnParticle(Particle.SPLASH, location, 12, 0.4, 0.2, 0.4, 0.05);
                ticks++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
        player.sendMessage("§bA moving bubble column lifts you for 3 seconds.");
        player.playSound(player.getLocation(), Sound.BLOCK_BUBBLE_COLUMN_UPWARDS_INSIDE, 1f, 1f);
        return true;
    }

    private boolean executeLightningGadget(Player player) {
        Player target = getNearestPlayer(player, 20.0);
        if (target == null) {
            player.sendMessage("§cNo player found within 20 blocks.");
            return false;
        }

        target.getWorld().strikeLightningEffect(target.getLocation());
        // The 5000 ms stun matches the 100-tick slowness and mining fatigue at amplifier 10
        // applied next.
        stunPlayer(target, 5000L);
        target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 100, 10, false, true, true));
        target.addPotionEffect(new PotionEffect(PotionEffectType.MINING_FATIGUE, 100, 10, false, true, true));
        player.sendMessage("§dYou stunned " + target.getName() + " for 5 seconds.");
        target.sendMessage("§cYou have been stunned by lightning!");
        return true;
    }

    private boolean executeEnderGadget(Player player) {
        Player target = getLookTargetPlayer(player, 25.0);
        if (target == null) {
            player.sendMessage("§cLook at a nearby player to swap positions.");
            return false;
        }

        // Both positions are captured before either teleport, so the target lands where the player
        // first stood.
        Location playerLocation = player.getLocation().clone();
        Location targetLocation = target.getLocation().clone();
        player.teleport(targetLocation);
        target.teleport(playerLocation);

        player.getWorld().spawnParticle(Particle.PORTAL, player.getLocation(), 50, 0.6, 1.0, 0.6, 0.3);
        target.getWorld().spawnParticle(Particle.PORTAL, target.getLocation(), 50, 0.6, 1.0, 0.6, 0.3);
        player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1f, 1f);
        target.playSound(target.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1f, 1f);
        player.sendMessage("§5You swapped places with " + target.getName() + ".");
        target.sendMessage("§5You were phase-swapped by " + player.getName() + ".");
        return true;
    }

    private boolean executeIceGadget(Player player) {
        List<BlockSnapshot> snapshots = new ArrayList<>();
        // One block below the feet. The loop covers the 3x3 square around it, so at most 9 blocks
        // change.
        Location center = player.getLocation().clone().subtract(0, 1, 0);

        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                Block block = center.clone().add(x, 0, z).getBlock();
                // Air is left alone, so no ice appears in mid-air and only blocks that were
                // changed get restored. A block that another gadget has changed is left to it.
                if (!block.getType().isAir() && changedBlocks.add(blockKey(block))) {
                    // The snapshot is taken before setType, with cloned block data and the block's
                    // state, so restoreBlocks can put back the original.
                    snapshots.add(new BlockSnapshot(block.getLocation(), block.getType(), block.getBlockData().clone(), block.getState()));
                    // Passing false turns off physics, so the change does not update the
                    // neighbouring blocks.
                    block.setType(Material.BLUE_ICE, false);
                }
            }
        }

        // Empty when every cell was air or already claimed by another gadget. Then no restore is
        // scheduled and no cooldown starts.
        if (snapshots.isEmpty()) {
            player.sendMessage("§cThere are no blocks under you to freeze.");
            return false;
        }

        // Restores after 200 ticks, 10 seconds at the normal tick rate.
        Bukkit.getScheduler().runTaskLater(plugin, () -> restoreBlocks(snapshots), 200L);
        player.sendMessage("§bThe ground beneath you freezes into blue ice.");
        player.playSound(player.getLocation(), Sound.BLOCK_GLASS_BREAK, 1f, 0.7f);
        return true;
    }

    private boolean executeShadowGadget(Player player) {
        Location center = player.getLocation().add(0, 1, 0);
        World world = player.getWorld();
        // Normalising keeps each particle step one block long and gives the dot test below a unit
        // vector.
        Vector direction = player.getLocation().getDirection().normalize();

        // Sixteen sonic boom particles, one block apart, trace the beam from chest height.
        for (int i = 1; i <= 16; i++) {
            Location particleLocation = center.clone().add(direction.clone().multiply(i));
            world.spawnParticle(Particle.SONIC_BOOM, particleLocation, 1);
        }

        world.playSound(center, Sound.ENTITY_WARDEN_SONIC_BOOM, 2f, 0.8f);

        // The search box reaches 16 blocks sideways and 8 up and down from the centre; the cone
        // test then narrows it.
        for (Entity entity : world.getNearbyEntities(center, 16, 8, 16)) {
            if (!(entity instanceof LivingEntity) || entity.equals(player)) continue;

            Vector toTarget = entity.getLocation().toVector().subtract(center.toVector()).normalize();
            // A dot of at least 0.45 keeps targets within about 63 degrees of the look direction.
            // Anything beside or behind the player is skipped.
            if (direction.dot(toTarget) < 0.45) continue;

            LivingEntity livingEntity = (LivingEntity) entity;
            // 10 damage, with the player passed as the source.
            dealTotemSafeDamage(livingEntity, 10.0, player);

            // toTarget has length 1, so the push is 2 along the line from the centre, with its
            // vertical part then set to a fixed 0.45.
            Vector knockback = toTarget.multiply(2.0);
            knockback.setY(0.45);
            entity.setVelocity(knockback);
        }

        player.sendMessage("§8You unleash a devastating sonic boom.");
        return true;
    }

    /**
     * Clears the target's no-damage ticks so the hit lands even inside the invulnerability after a
     * recent hit. Afterwards it puts back the larger of the old value and the one the hit set, so
     * that window is never shortened.
     */
    private void dealTotemSafeDamage(LivingEntity target, double damage, Entity source) {
        if (target == null || damage <= 0 || target.isDead()) {
            return;
        }

        int previousNoDamageTicks = target.getNoDamageTicks();
        target.setNoDamageTicks(0);
        target.damage(damage, source);
        target.setNoDamageTicks(Math.max(previousNoDamageTicks, target.getNoDamageTicks()));
    }

    private boolean executeAirGadget(Player player) {
        // A 20-second window. Clearing the used flag means a repeated use grants a fresh jump.
        doubleJumpPlayers.put(player.getUniqueId(), System.currentTimeMillis() + 20000L);
        usedDoubleJump.remove(player.getUniqueId());
        if (!player.getAllowFlight() && !player.isFlying()) {
            player.setAllowFlight(true);
        }
        player.sendMessage("§fYou can double jump for 20 seconds.");
        player.playSound(player.getLocation(), Sound.ENTITY_BREEZE_IDLE_GROUND, 1f, 1.3f);
        return true;
    }

    private boolean executeMiningGadget(Player player) {
        // The 30-second flag matches the 600-tick Haste at amplifier 4 applied next.
        instantMinePlayers.put(player.getUniqueId(), System.currentTimeMillis() + 30000L);
        player.addPotionEffect(new PotionEffect(PotionEffectType.HASTE, 600, 4, false, true, true));
        player.sendMessage("§3You can instantly mine blocks for 30 seconds.");
        player.playSound(player.getLocation(), Sound.BLOCK_ANVIL_USE, 1f, 1.2f);
        return true;
    }

    private boolean executeSandGadget(Player player) {
        Player target = getNearestPlayer(player, 20.0);
        if (target == null) {
            player.sendMessage("§cNo player found within 20 blocks.");
            return false;
        }

        Location destination = target.getLocation().clone();
        // Moves the target 3 blocks down, but never below one block above the world's minimum
        // height. With a minimum of -64, a target at -62 goes to -63, not -65.
        destination.setY(Math.max(target.getWorld().getMinHeight() + 1, destination.getY() - 3.0));
        target.teleport(destination);
        // The BLOCK particle takes block data, here sand.
        target.getWorld().spawnParticle(Particle.BLOCK, target.getLocation(), 30, 0.5, 0.5, 0.5, Material.SAND.createBlockData());
        player.sendMessage("§eYou dragged " + target.getName() + " beneath the sand.");
        target.sendMessage("§6You were dragged underground!");
        return true;
    }

    private boolean executeIronGadget(Player player) {
        // Only records the expiry; the effect itself is read through hasNoKnockback.
        noKnockbackPlayers.put(player.getUniqueId(), System.currentTimeMillis() + 30000L);
        player.sendMessage("§7You will resist knockback for 30 seconds.");
        player.playSound(player.getLocation(), Sound.ITEM_SHIELD_BLOCK, 1f, 0.9f);
        return true;
    }

    private boolean executeHealingGadget(Player player) {
        Player target = getNearestPlayer(player, 20.0);
        if (target == null) {
            player.sendMessage("§cNo player found within 20 blocks.");
            return false;
        }

        // Falls back to 20 when the target has no max health attribute.
        double maxHealth = target.getAttribute(Attribute.GENERIC_MAX_HEALTH) != null
            ? target.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue()
            : 20.0;
        target.setHealth(maxHealth);
        // Regeneration at amplifier 2 for 60 ticks, on top of the full heal.
        target.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 60, 2, false, true, true));
        player.sendMessage("§aYou restored " + target.getName() + " to full health.");
        target.sendMessage("§aYou were fully healed by " + player.getName() + ".");
        target.playSound(target.getLocation(), Sound.BLOCK_BEACON_POWER_SELECT, 1f, 1.2f);
        return true;
    }

    private boolean executeStrengthGadget(Player player) {
        Player target = getNearestPlayer(player, 20.0);
        if (target == null) {
            player.sendMessage("§cNo player found within 20 blocks.");
            return false;
        }

        List<BlockSnapshot> snapshots = new ArrayList<>();
        // The block location of the target's feet, so the cage lines up with whole blocks.
        Location base = target.getLocation().getBlock().getLocation();

        for (int x = -1; x <= 1; x++) {
            for (int y = 0; y <= 2; y++) {
                for (int z = -1; z <= 1; z++) {
                    // The cage fills the 3x3x3 cube except the two centre cells at y 0 and 1 where
                    // the target stands, which gives 25 cobwebs. Any existing block there is
                    // replaced, not just air, except one that another gadget has changed, such as
                    // an earlier cage's cobweb: that gadget restores it.
                    boolean edge = (Math.abs(x) == 1 || Math.abs(z) == 1 || y == 2);
                    if (!edge) continue;
                    Block block = base.clone().add(x, y, z).getBlock();
                    // add both claims the cell for this cage and reports whether it was free.
                    if (!changedBlocks.add(blockKey(block))) continue;
                    snapshots.add(new BlockSnapshot(block.getLocation(), block.getType(), block.getBlockData().clone(), block.getState()));
                    block.setType(Material.COBWEB, false);
                    // Marked so that isProtectedCobweb reports this cell until the restore.
                    protectedCobwebs.add(blockKey(block));
                }
            }
        }

        // After 200 ticks the blocks are restored first and then the protection keys are dropped.
        // restoreBlocks itself releases the changedBlocks keys.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            restoreBlocks(snapshots);
            for (BlockSnapshot snapshot : snapshots) {
                // The key is rebuilt from the snapshot's location, so it matches the one added
                // when the cobweb was placed.
                protectedCobwebs.remove(blockKey(snapshot.location().getBlock()));
            }
        }, 200L);

        player.sendMessage("§4You trapped " + target.getName() + " inside a cobweb cage.");
        target.sendMessage("§cA cobweb cage traps you in place!");
        return true;
    }

    private boolean executeGluttonyGadget(Player player) {
        Player target = getNearestPlayer(player, 20.0);
        if (target == null) {
            player.sendMessage("§cNo player found within 20 blocks.");
            return false;
        }

        // Hunger at amplifier 1 for 200 ticks. The target's food drops by 6 but not below 0, and
        // its saturation is emptied.
        target.addPotionEffect(new PotionEffect(PotionEffectType.HUNGER, 200, 1, false, true, true));
        target.setFoodLevel(Math.max(0, target.getFoodLevel() - 6));
        target.setSaturation(0.0f);

        // The player gains up to 6 food and 6 saturation, each capped at 20, and 4 health capped
        // at its maximum. For example, food 17 becomes 20.
        player.setFoodLevel(Math.min(20, player.getFoodLevel() + 6));
        player.setSaturation(Math.min(20.0f, player.getSaturation() + 6.0f));
        double maxHealth = player.getAttribute(Attribute.GENERIC_MAX_HEALTH) != null
            ? player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue()
            : 20.0;
        player.setHealth(Math.min(maxHealth, player.getHealth() + 4.0));

        player.sendMessage("§cYou consumed nourishment from " + target.getName() + ".");
        target.sendMessage("§6You suddenly feel starving.");
        return true;
    }

    private boolean executePainGadget(Player player) {
        Player target = getNearestPlayer(player, 20.0);
        if (target == null) {
            player.sendMessage("§cNo player found within 20 blocks.");
            return false;
        }

        // The flag is set on the target, not on the user, and lasts 10 seconds.
        doubleKnockbackPlayers.put(target.getUniqueId(), System.currentTimeMillis() + 10000L);
        player.sendMessage("§5" + target.getName() + " will take double knockback for 10 seconds.");
        target.sendMessage("§5Your balance has been shattered.");
        return true;
    }

    private boolean executeSpeedGadget(Player player) {
        // A level look gives 3.8 forward and a 0.25 lift. Looking straight down gives (0, -3.8,
        // 0), which the next line turns into a 0.25 lift with no forward push.
        Vector direction = player.getLocation().getDirection().normalize().multiply(3.8);
        direction.setY(Math.max(0.25, direction.getY()));
        player.setVelocity(direction);
        // Eight seconds of no-fall covers the landing after the dash.
        noFallPlayers.put(player.getUniqueId(), System.currentTimeMillis() + 8000L);
        player.getWorld().spawnParticle(Particle.CLOUD, player.getLocation(), 25, 0.4, 0.5, 0.4, 0.08);
        player.playSound(player.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1f, 1.4f);
        player.sendMessage("§2You burst forward with a super dash.");
        return true;
    }

    /**
     * Starts from the squared radius, 400 for 20 blocks, so anyone farther away is ignored. Each
     * closer or equally close player replaces the best, so a tie goes to the one listed later.
     * Only players in the caster's world are scanned.
     */
    private Player getNearestPlayer(Player player, double radius) {
        Player nearest = null;
        double nearestDistance = radius * radius;

        for (Player target : player.getWorld().getPlayers()) {
            if (target.equals(player)) continue;
            double distance = target.getLocation().distanceSquared(player.getLocation());
            if (distance <= nearestDistance) {
                nearest = target;
                nearestDistance = distance;
            }
        }

        return nearest;
    }

    /**
     * Measures eye to eye and keeps the closest player within the radius whose direction has a dot
     * of at least 0.95 with the look direction, about 18 degrees off-centre. No line-of-sight test
     * is made.
     */
    private Player getLookTargetPlayer(Player player, double radius) {
        Player bestTarget = null;
        double bestDistance = radius * radius;
        Vector direction = player.getLocation().getDirection().normalize();
        Vector eye = player.getEyeLocation().toVector();

        for (Player target : player.getWorld().getPlayers()) {
            if (target.equals(player)) continue;
            Vector targetVector = target.getEyeLocation().toVector().subtract(eye);
            double distance = targetVector.lengthSquared();
            if (distance > bestDistance) continue;

            Vector normalized = targetVector.normalize();
            if (direction.dot(normalized) < 0.95) continue;

            bestTarget = target;
            bestDistance = distance;
        }

        return bestTarget;
    }

    /**
     * An entry whose time equals now still counts as active. Once past, it is removed on read, so
     * the maps are pruned only when queried.
     */
    private boolean isActive(Map<UUID, Long> durations, UUID playerId) {
        Long expiresAt = durations.get(playerId);
        if (expiresAt == null) {
            return false;
        }
        if (expiresAt < System.currentTimeMillis()) {
            durations.remove(playerId);
            return false;
        }
        return true;
    }

    /**
     * Returns true at most once per stored entry, since a live entry is removed as it is reported.
     */
    private boolean takeActive(Map<UUID, Long> durations, UUID playerId) {
        if (!isActive(durations, playerId)) {
            return false;
        }
        durations.remove(playerId);
        return true;
    }

    /**
     * The material is set before the saved data, then the saved state, with physics off, so the
     * snapshot's exact state is written back, a container's items included.
     */
    private void restoreBlocks(List<BlockSnapshot> snapshots) {
        for (BlockSnapshot snapshot : snapshots) {
            // The stored Location picks out the block again, whatever its type has become since.
            Block block = snapshot.location().getBlock();
            block.setType(snapshot.material(), false);
            block.setBlockData(snapshot.blockData(), false);
            snapshot.state().update(true, false);
            // Releasing the key lets a later ice or cage gadget claim this block again.
            changedBlocks.remove(blockKey(block));
        }
    }

    /**
     * Gives keys such as world:10:64:-3, the same for any two blocks at the same world and
     * coordinates.
     */
    private String blockKey(Block block) {
        Location location = block.getLocation();
        return location.getWorld().getName() + ":" + location.getBlockX() + ":" + location.getBlockY() + ":" + location.getBlockZ();
    }

    private void playGadgetParticles(Player player, GadgetType gadgetType) {
        Location center = player.getLocation().add(0, 1, 0);
        World world = player.getWorld();
        Particle particle = getGadgetParticle(gadgetType);
        Object data = getGadgetParticleData(gadgetType);

        // An 18-particle burst around the chest, followed by a ring.
        spawnParticle(world, center, particle, data, 18, 0.35, 0.45, 0.35, 0.03);

        for (int i = 0; i < 12; i++) {
            // Twelve points 30 degrees apart on a circle of radius 1.1 blocks. For example, i = 3
            // gives angle pi/2 and an offset of (0, 0.1, 1.1).
            double angle = (Math.PI * 2.0 * i) / 12.0;
            Location point = center.clone().add(Math.cos(angle) * 1.1, 0.1, Math.sin(angle) * 1.1);
            spawnParticle(world, point, particle, data, 1, 0.01, 0.01, 0.01, 0.01);
        }
    }

    private Particle getGadgetParticle(GadgetType gadgetType) {
        // Any constant not listed falls back to ENCHANT.
        return switch (gadgetType) {
            case FIRE -> Particle.FLAME;
            case ICE -> Particle.SNOWFLAKE;
            case LAVA -> Particle.LAVA;
            case SAND, IRON, SPEED, MINING -> Particle.DUST;
            case LIGHTNING -> Particle.ELECTRIC_SPARK;
            case STRENGTH -> Particle.CRIT;
            case HEALING -> Particle.HEART;
            case AIR -> Particle.CLOUD;
            case WATER -> Particle.SPLASH;
            case SHADOW -> Particle.LARGE_SMOKE;
            case GLUTTONY -> Particle.WITCH;
            case PAIN -> Particle.DRAGON_BREATH;
            case ENDER -> Particle.PORTAL;
            default -> Particle.ENCHANT;
        };
    }

    private Object getGadgetParticleData(GadgetType gadgetType) {
        // Only the four types mapped to DUST get DustOptions, a colour and a size, which that
        // particle needs. All other types return null.
        return switch (gadgetType) {
            case SAND -> new Particle.DustOptions(Color.fromRGB(232, 208, 120), 1.2f);
            case IRON -> new Particle.DustOptions(Color.fromRGB(180, 180, 180), 1.1f);
            case SPEED -> new Particle.DustOptions(Color.fromRGB(110, 220, 120), 1.1f);
            case MINING -> new Particle.DustOptions(Color.fromRGB(90, 200, 170), 1.1f);
            default -> null;
        };
    }

    private void spawnParticle(World world, Location location, Particle particle, Object data, int count,
                               double offsetX, double offsetY, double offsetZ, double extra) {
        // A null data value selects the overload that takes no data argument.
        if (data == null) {
            world.spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra);
            return;
        }

        world.spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra, data);
    }

    /**
     * Captured before a gadget changes a block, and used by restoreBlocks to write it back.
     */
    private record BlockSnapshot(Location location, Material material, BlockData blockData, BlockState state) {
    }
}
