/*
 * Runs every gem ability a player can trigger. executeAbility builds a key from the gem type and
 * click type and refuses to act while CooldownManager still holds that key. Otherwise it sends the
 * call to the matching per-gem execute method, and only when that method succeeds does it play
 * particles and start a cooldown scaled by GemManager's multiplier for the held item. Each gem
 * maps the click strings RIGHT, LEFT and SHIFT to one action and to a base cooldown in
 * milliseconds. Some abilities tag the entities they spawn with persistent-data keys, so public
 * helpers such as isPainFang, registerPainFangHit and isEnderGemFireball can recognize those
 * entities when they act later. Timed windows, such as the protective circle and damage immunity,
 * are stored as extra CooldownManager keys alongside the ability cooldowns.
 */
package com.ixbelia.gemplugin.abilities;

import com.ixbelia.gemplugin.GemPlugin;
import com.ixbelia.gemplugin.enums.GemType;
import com.ixbelia.gemplugin.listeners.ProtectiveCircleListener;
import com.ixbelia.gemplugin.managers.CooldownManager;
import com.ixbelia.gemplugin.managers.GemManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.DragonFireball;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.EvokerFangs;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Snowman;
import org.bukkit.entity.Vex;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

/**
 * Holds no per-player state of its own except the static fang-hit map; cooldowns, circle windows
 * and immunity windows all live in CooldownManager under string keys built here.
 */
public class GemAbilities {
    /**
     * These three fields are read once, when the object is constructed, so an instance must be
     * created only after GemPlugin.getInstance() returns the plugin with its managers already set.
     * If the instance were null at that point, the next two initializers would throw.
     */
    private final GemPlugin plugin = GemPlugin.getInstance();
    private final CooldownManager cooldownManager = plugin.getCooldownManager();
    private final GemManager gemManager = plugin.getGemManager();
    /**
     * getGemAbilityOwner reads this key from an entity's persistent data and expects a UUID string
     * under it.
     */
    private final NamespacedKey gemAbilityOwnerKey = new NamespacedKey(plugin, "gem_ability_owner");
    /**
     * Every fang spawned by the Pain SHIFT ability carries this boolean tag together with the cast
     * id stored under painFangCastKey. isPainFang checks only that the boolean tag is present.
     */
    private final NamespacedKey painFangKey = new NamespacedKey(plugin, "pain_fang");
    private final NamespacedKey painFangCastKey = new NamespacedKey(plugin, "pain_fang_cast");
    /**
     * The Ender RIGHT ability sets this tag on its dragon fireball so that isEnderGemFireball can
     * tell that fireball apart from other dragon fireballs.
     */
    private final NamespacedKey enderFireballKey = new NamespacedKey(plugin, "ender_gem_fireball");
    /**
     * Maps each fang cast id to the UUIDs of the players that cast has already hurt. The map is
     * static, so every GemAbilities instance shares it. spawnEvokerFangs removes each entry 100
     * ticks after the cast.
     */
    private static final Map<String, Set<UUID>> painFangHits = new HashMap<>();

    /**
     * Both conditions must hold: plain evoker fangs without the tag, and other entities carrying
     * the tag, both return false.
     */
    public boolean isPainFang(Entity entity) {
        return entity instanceof EvokerFangs
                && entity.getPersistentDataContainer().has(painFangKey, PersistentDataType.BOOLEAN);
    }

    /**
     * Returns true when a fang hit should be applied. It returns false when the entity is not a
     * pain fang, or when this target was already recorded for the same cast. For example, fangs
     * from cast X first touching player P return true, while a later fang from the same cast
     * touching P returns false.
     */
    public boolean registerPainFangHit(Entity entity, Player target) {
        if (!isPainFang(entity)) {
            return false;
        }

        String castId = entity.getPersistentDataContainer().get(painFangCastKey, PersistentDataType.STRING);
        // Fangs without a cast id are not tracked at all, so every hit from them counts and they
        // can hurt the same player repeatedly.
        if (castId == null || castId.isEmpty()) {
            return true;
        }

        // computeIfAbsent creates the set on the first hit of a cast. Set.add returns false for a
        // UUID that is already present, and that false becomes the duplicate-hit answer. After the
        // cleanup task removes the cast, a later call would start a new set.
        Set<UUID> hitPlayers = painFangHits.computeIfAbsent(castId, ignored -> new HashSet<>());
        return hitPlayers.add(target.getUniqueId());
    }

    /**
     * Deals a third of the target's maximum health, then applies Slowness. The damage goes through
     * dealTotemSafeDamage with no source, so it is not credited to any entity.
     */
    public void applyPainFangHit(Player target) {
        // Falls back to 20.0 when the target has no max-health attribute instance.
        double maxHealth = target.getAttribute(Attribute.GENERIC_MAX_HEALTH) != null
                ? target.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue()
                : 20.0;

        // With 20 max health this is about 6.67 damage; with 30 max health it is exactly 10.
        double damage = maxHealth / 3.0;
        dealTotemSafeDamage(target, damage, null);
        // 200 ticks is 10 seconds, and amplifier 4 is Slowness V.
        target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 200, 4));
        target.sendMessage("§5The fangs tear through you!");
    }

    /**
     * Returns null when the entity is null, when the tag is missing or empty, or when the stored
     * text is not a valid UUID. Callers therefore have to handle null rather than an exception.
     */
    public UUID getGemAbilityOwner(Entity entity) {
        if (entity == null) {
            return null;
        }

        String ownerId = entity.getPersistentDataContainer().get(gemAbilityOwnerKey, PersistentDataType.STRING);
        if (ownerId == null || ownerId.isEmpty()) {
            return null;
        }

        // UUID.fromString throws IllegalArgumentException on malformed text; that case is turned
        // into null here.
        try {
            return UUID.fromString(ownerId);
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    /**
     * Applies damage even while the target is in its post-hit invulnerability window, then
     * restores that window. Nothing happens for a null or dead target, or when the damage is zero
     * or negative.
     */
    private void dealTotemSafeDamage(LivingEntity target, double damage, Entity source) {
        if (target == null || damage <= 0 || target.isDead()) {
            return;
        }

        // The current invulnerability ticks are saved first, then zeroed, so the damage call is
        // not ignored because of a recent hit.
        int previousNoDamageTicks = target.getNoDamageTicks();
        target.setNoDamageTicks(0);

        // With a source, the damage is credited to that entity; without one, it is unattributed
        // damage.
        if (source != null) {
            target.damage(damage, source);
        } else {
            target.damage(damage);
        }

        // Keeps whichever invulnerability value is larger, the one from before or the one the
        // damage call just set. The zeroing therefore never shortens the protection the target
        // had.
        target.setNoDamageTicks(Math.max(previousNoDamageTicks, target.getNoDamageTicks()));
    }

    /**
     * Only dragon fireballs carrying the Ender gem tag match; a dragon fireball without the tag
     * returns false.
     */
    public boolean isEnderGemFireball(Entity entity) {
        return entity instanceof DragonFireball
                && entity.getPersistentDataContainer().has(enderFireballKey, PersistentDataType.BOOLEAN);
    }

    /**
     * clickType is expected to be RIGHT, LEFT or SHIFT. Any other string makes the gem method
     * return false, so no particles play and no cooldown starts. A null gemType or clickType would
     * throw, because name() and a switch on a String both reject null.
     */
    public void executeAbility(Player player, GemType gemType, String clickType, ItemStack gemItem) {
        // For example, FIRE with RIGHT gives the key FIRE_RIGHT, so every gem and click pair has
        // its own separate cooldown.
        String abilityKey = gemType.name() + "_" + clickType;

        if (cooldownManager.hasCooldown(player, abilityKey)) {
            long remaining = cooldownManager.getRemainingCooldown(player, abilityKey);
            // Integer division truncates, so 59,999 ms left is shown as 59 seconds and anything
            // under one second is shown as 0.
            player.sendMessage("§cAbility on cooldown! " + (remaining / 1000) + " seconds remaining.");
            return;
        }

        boolean success = false;
        long baseCooldown = 0;

        // A GemType constant not listed here leaves success false and baseCooldown at 0, so the
        // call does nothing.
        switch (gemType) {
            case FIRE:
                success = executeFireAbility(player, clickType);
                baseCooldown = getFireCooldown(clickType);
                break;
            case ICE:
                success = executeIceAbility(player, clickType);
                baseCooldown = getIceCooldown(clickType);
                break;
            case LAVA:
                success = executeLavaAbility(player, clickType);
                baseCooldown = getLavaCooldown(clickType);
                break;
            case SAND:
                success = executeSandAbility(player, clickType);
                baseCooldown = getSandCooldown(clickType);
                break;
            case IRON:
                success = executeIronAbility(player, clickType);
                baseCooldown = getIronCooldown(clickType);
                break;
            case LIGHTNING:
                success = executeLightningAbility(player, clickType);
                baseCooldown = getLightningCooldown(clickType);
                break;
            case STRENGTH:
                success = executeStrengthAbility(player, clickType);
                baseCooldown = getStrengthCooldown(clickType);
                break;
            case HEALING:
                success = executeHealingAbility(player, clickType);
                baseCooldown = getHealingCooldown(clickType);
                break;
            case AIR:
                success = executeAirAbility(player, clickType);
                baseCooldown = getAirCooldown(clickType);
                break;
            case WATER:
                success = executeWaterAbility(player, clickType);
                baseCooldown = getWaterCooldown(clickType);
                break;
            case SHADOW:
                success = executeShadowAbility(player, clickType);
                baseCooldown = getShadowCooldown(clickType);
                break;
            case SPEED:
                success = executeSpeedAbility(player, clickType);
                baseCooldown = getSpeedCooldown(clickType);
                break;
            case PAIN:
                success = executePainAbility(player, clickType);
                baseCooldown = getPainCooldown(clickType);
                break;
            case MINING:
                success = executeMiningAbility(player, clickType);
                baseCooldown = getMiningCooldown(clickType);
                break;
            case ENDER:
                success = executeEnderAbility(player, clickType);
                baseCooldown = getEnderCooldown(clickType);
                break;
            case GLUTTONY:
                success = executeGluttonyAbility(player, clickType);
                baseCooldown = getGluttonyCooldown(clickType);
                break;
        }

        // Failed abilities, for example ones with no target in range, play no particles and
        // consume no cooldown, so the player can try again at once.
        if (success) {
            playAbilityParticles(player, gemType, clickType);
            // Apply cooldown with multiplier
            double cooldownMultiplier = gemManager.getCooldownMultiplier(gemItem);
            // The cast truncates toward zero. For example, a 150000 ms base with a 0.5 multiplier
            // gives 75000 ms, and with 0.33 it gives 49500 ms.
            long actualCooldown = (long)(baseCooldown * cooldownMultiplier);
            cooldownManager.setCooldown(player, abilityKey, actualCooldown);
        }
    }

    // FIRE GEM ABILITIES
    private boolean executeFireAbility(Player player, String clickType) {
        // RIGHT fires an explosive fireball, LEFT places a fire ring and throws the caster upward,
        // and SHIFT grants Fire Resistance for 600 ticks (30 seconds).
        switch (clickType) {
            case "RIGHT":
                // Fire ball
                Fireball fireball = player.launchProjectile(Fireball.class);
                // The yield sets the explosion power of this fireball to 4.0.
                fireball.setYield(4.0f);
                player.sendMessage("§cYou launch a fireball!");
                return true;

            case "LEFT":
                // Fire ring and up slam
                createFireRing(player);
                // Replaces the caster's velocity with a straight upward push of 2.5, dropping any
                // horizontal motion.
                Vector velocity = new Vector(0, 2.5, 0);
                player.setVelocity(velocity);
                player.sendMessage("§cYou cause a fire earthquake");
                return true;

            case "SHIFT":
                // Fire resistance
                player.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, 600, 0));
                player.sendMessage("§cYou are immune to fire!");
                return true;
        }
        return false;
    }

    /**
     * Sets 16 blocks on a circle of radius 3 around the caster's feet to fire, all at the caster's
     * own height.
     */
    private void createFireRing(Player player) {
        Location center = player.getLocation();
        for (int i = 0; i < 16; i++) {
            // The points are 22.5 degrees apart. For example, i = 4 gives an angle of pi/2, which
            // puts the point at an x offset of 0 and a z offset of +3.
            double angle = 2 * Math.PI * i / 16;
            double x = center.getX() + 3 * Math.cos(angle);
            double z = center.getZ() + 3 * Math.sin(angle);
            Location fireLocation = new Location(center.getWorld(), x, center.getY(), z);
            // setType replaces whatever block is at that spot, whether it is air or solid.
            fireLocation.getBlock().setType(Material.FIRE);
        }
    }

    /**
     * Values are in milliseconds and are scaled by the item multiplier in executeAbility. An
     * unknown click type returns 0, but executeAbility never uses that value because the ability
     * itself has already failed.
     */
    private long getFireCooldown(String clickType) {
        switch (clickType) {
            case "RIGHT": return 150000; // 2.5 minutes
            case "LEFT": return 60000;
            case "SHIFT": return 60000;
            default: return 0;
        }
    }

    // ICE GEM ABILITIES
    private boolean executeIceAbility(Player player, String clickType) {
        // LEFT spawns two snow golems, RIGHT slows other players in range, and SHIFT fires a
        // high-damage arrow.
        switch (clickType) {
            case "LEFT":
                // Snow golems
                for (int i = 0; i < 2; i++) {
                    // The golems appear at the caster's position and 2 blocks further along +x (i
                    // = 0 and 1), whichever way the caster is facing.
                    Snowman snowman = (Snowman) player.getWorld().spawnEntity(
                            player.getLocation().add(i * 2, 0, 0),
                            EntityType.SNOW_GOLEM);
                    snowman.setCustomName("§b" + player.getName() + "'s Guardian");
                }
                player.sendMessage("§bSnow golems rise from the ground!");
                return true;

            case "RIGHT":
                // Frostbite
                Collection<Entity> nearbyEntities = player.getWorld().getNearbyEntities(player.getLocation(), 20, 20, 20);
                // getNearbyEntities uses half-extents, so the box is 40 blocks wide on each axis.
                // Only other players are affected; they get Slowness V for 60 ticks (3 seconds).
                for (Entity entity : nearbyEntities) {
                    if (entity instanceof Player && !entity.equals(player)) {
                        Player target = (Player) entity;
                        target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 60, 4));
                        target.sendMessage("§bYou feel really cold!");
                    }
                }
                player.sendMessage("§bYou apply frostbite to nearby players!");
                return true;

            case "SHIFT":
                // Stalagmite (arrow)
                Arrow arrow = player.launchProjectile(Arrow.class);
                // Sets the arrow's base damage to 20.0; the custom name is only a label.
                arrow.setDamage(20.0);
                arrow.setCustomName("§bIce Dripstone");
                player.sendMessage("§bA frozen stalagmite emerges from the ground!");
                return true;
        }
        return false;
    }

    private long getIceCooldown(String clickType) {
        switch (clickType) {
            case "LEFT": return 60000;
            case "RIGHT": return 90000;
            case "SHIFT": return 90000;
            default: return 0;
        }
    }

    // LAVA GEM ABILITIES
    private boolean executeLavaAbility(Player player, String clickType) {
        switch (clickType) {
            case "RIGHT":
                // Ring of lava around the player (like the fire ring)
                createLavaRing(player);
                player.sendMessage("§6You spew lava in a circle");
                return true;

            case "LEFT":
                // Lava resistance
                player.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, 1200, 0));
                player.sendMessage("§6You are immune to lava!");
                return true;

            case "SHIFT":
                // Lava projectiles
                throwLava(player);
                player.sendMessage("§6You throw lava!");
                return true;
        }
        return false;
    }

    /**
     * Same 16-point, radius-3 circle as createFireRing, but the blocks are set to lava.
     */
    private void createLavaRing(Player player) {
        Location center = player.getLocation();
        for (int i = 0; i < 16; i++) {
            double angle = 2 * Math.PI * i / 16;
            double x = center.getX() + 3 * Math.cos(angle);
            double z = center.getZ() + 3 * Math.sin(angle);
            Location lavaLocation = new Location(center.getWorld(), x, center.getY(), z);
            lavaLocation.getBlock().setType(Material.LAVA);
        }
    }

    /**
     * Places one lava block about 2 blocks along the caster's look direction, measured from the
     * feet. It is a placed block, not a thrown entity.
     */
    private void throwLava(Player player) {
        // getDirection is a unit vector, so looking straight down puts the lava about 2 blocks
        // below the feet instead of in front.
        Vector direction = player.getLocation().getDirection().multiply(2);
        Location throwLocation = player.getLocation().add(direction);
        throwLocation.getBlock().setType(Material.LAVA);
    }

    private long getLavaCooldown(String clickType) {
        switch (clickType) {
            case "RIGHT": return 60000;
            case "LEFT": return 60000;
            case "SHIFT": return 90000;
            default: return 0;
        }
    }

    // SAND GEM ABILITIES
    private boolean executeSandAbility(Player player, String clickType) {
        // RIGHT blinds and slows other players within a 10-block half-extent box, LEFT places
        // cobwebs where the caster is looking, and SHIFT puts nearby shields on cooldown. Only
        // SHIFT can fail.
        switch (clickType) {
            case "RIGHT":
                // Suffocate effect using blindness and slowness
                Collection<Entity> nearbyEntities = player.getWorld().getNearbyEntities(player.getLocation(), 10, 10, 10);
                // The caster's own message is sent even when no other player was found in range.
                for (Entity entity : nearbyEntities) {
                    if (entity instanceof Player && !entity.equals(player)) {
                        Player target = (Player) entity;
                        target.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 100, 0));
                        target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 100, 2));
                        target.sendMessage("§eYou get covered in sand!");
                    }
                }
                player.sendMessage("§eYou cover someone in sand");
                return true;

            case "LEFT":
                // Cobwebs
                createCobwebSquare(player);
                player.sendMessage("§eCobwebs emerge!");
                return true;

            case "SHIFT":
                // Shield delay
                Collection<Entity> shieldTargets = player.getWorld().getNearbyEntities(player.getLocation(), 10, 10, 10);
                // This flag decides success, so a cast that stuns no shield starts no cooldown.
                boolean disabledAnyShield = false;
                for (Entity entity : shieldTargets) {
                    if (entity instanceof Player && !entity.equals(player)) {
                        Player target = (Player) entity;
                        // A player counts if they hold a shield in either hand, or if their shield
                        // is already cooling down; in that second case the cooldown is reset to
                        // the full length.
                        if (isHoldingShield(target) || target.getCooldown(Material.SHIELD) > 0) {
                            // 300 ticks is the 15 seconds stated in the message.
                            target.setCooldown(Material.SHIELD, 300);
                            target.sendMessage("§eYour shield has been stunned for 15 seconds!");
                            disabledAnyShield = true;
                        }
                    }
                }
                if (!disabledAnyShield) {
                    player.sendMessage("§cNo nearby shields were disabled.");
                    return false;
                }
                player.sendMessage("§eNearby shields were disabled!");
                return true;
        }
        return false;
    }

    private void createCobwebSquare(Player player) {
        // The centre is the block the caster is looking at, up to 20 blocks away.
        Location center = getTargetLocation(player, 20);
        if (center != null) {
            for (int x = -2; x <= 2; x++) {
                for (int z = -2; z <= 2; z++) {
                    // Fills a 5 by 5 square of 25 blocks at the same height as the targeted block,
                    // replacing that block itself and its neighbours on that level.
                    Location webLocation = center.clone().add(x, 0, z);
                    webLocation.getBlock().setType(Material.COBWEB);
                }
            }
        }
    }

    /**
     * Checks both hands, so an off-hand shield counts too.
     */
    private boolean isHoldingShield(Player player) {
        return player.getInventory().getItemInMainHand().getType() == Material.SHIELD ||
                player.getInventory().getItemInOffHand().getType() == Material.SHIELD;
    }

    private long getSandCooldown(String clickType) {
        switch (clickType) {
            case "RIGHT": return 90000;
            case "LEFT": return 60000;
            case "SHIFT": return 120000;
            default: return 0;
        }
    }

    // IRON GEM ABILITIES
    private boolean executeIronAbility(Player player, String clickType) {
        // RIGHT fires a delayed volley, LEFT grants a large Absorption effect, and SHIFT puts
        // every nearby player's shield on cooldown. Only SHIFT can fail.
        switch (clickType) {
            case "RIGHT":
                // Volley of arrows - simulate multi-shot
                for (int i = 0; i < 5; i++) {
                    // Schedules five arrows at 0, 2, 4, 6 and 8 ticks. Each one launches from the
                    // caster's position and aim at the moment it fires, at twice the normal speed,
                    // with base damage 6.0.
                    Bukkit.getScheduler().runTaskLater(plugin, () -> {
                        Arrow arrow = player.launchProjectile(Arrow.class);
                        arrow.setVelocity(arrow.getVelocity().multiply(2));
                        arrow.setDamage(6.0);
                    }, i * 2L);
                }
                player.sendMessage("§7You shoot a volley of piercing arrows!");
                return true;

            // The effect lasts 600 ticks (30 seconds) at amplifier 7, which is level VIII. The
            // three booleans set ambient to false and turn particles and the icon on.
            case "LEFT":
                // Large absorption shield
                player.addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, 600, 7, false, true, true));
                player.sendMessage("§7You gain a massive absorption shield!");
                return true;

            // Unlike Sand SHIFT, every other player in the 20-block half-extent box gets a
            // 200-tick (10 second) shield cooldown, whether or not they hold a shield. Success
            // depends only on finding at least one such player.
            case "SHIFT":
                // Disable enemy shields
                Collection<Entity> nearbyEntities = player.getWorld().getNearbyEntities(player.getLocation(), 20, 20, 20);
                boolean foundPlayers = false;
                for (Entity entity : nearbyEntities) {
                    if (entity instanceof Player && !entity.equals(player)) {
                        Player target = (Player) entity;
                        target.setCooldown(Material.SHIELD, 200);
                        target.sendMessage("§7Your shield has been disabled!");
                        foundPlayers = true;
                    }
                }
                if (foundPlayers) {
                    player.sendMessage("§7Shields disabled!");
                    return true;
                } else {
                    player.sendMessage("§cNo players nearby to disable shields!");
                    return false;
                }
        }
        return false;
    }

    private long getIronCooldown(String clickType) {
        switch (clickType) {
            case "RIGHT": return 60000;
            case "LEFT": return 60000;
            case "SHIFT": return 90000;
            default: return 0;
        }
    }

    // LIGHTNING GEM ABILITIES
    private boolean executeLightningAbility(Player player, String clickType) {
        switch (clickType) {
            case "LEFT":
                // Lightning strike in sight
                Location targetBlock = player.getTargetBlock(null, 50).getLocation();
                // A null transparency set makes getTargetBlock see through air only. The strike
                // lands on the first other block within 50, or at the end of that range.
                player.getWorld().strikeLightning(targetBlock);
                // Besides the lightning itself, the single nearest other player within 2.5 blocks
                // of the strike takes an extra 14 damage credited to the caster.
                Player nearestAtStrike = findNearestPlayerWithin(targetBlock, player, 2.5, Set.of(player.getUniqueId()));
                if (nearestAtStrike != null) {
                    nearestAtStrike.damage(14.0, player);
                }
                player.sendMessage("§dLightning strikes!");
                return true;

            case "RIGHT":
                // Glowing effect
                Collection<Entity> nearbyEntities = player.getWorld().getNearbyEntities(player.getLocation(), 30, 30, 30);
                for (Entity entity : nearbyEntities) {
                    if (entity instanceof Player && !entity.equals(player)) {
                        Player target = (Player) entity;
                        target.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 600, 0));
                        target.sendMessage("§dYou are now glowing!");
                    }
                }
                player.sendMessage("§dGlowing effect applied!");
                return true;

            // Fails, with no cooldown, when executeChainLightning finds no first target.
            case "SHIFT":
                // Chain lightning to up to 5 nearest within ~20 blocks, 0.5s spacing
                if (!executeChainLightning(player)) return false;
                player.sendMessage("§dA chain of lightning gets summoned");
                return true;
        }
        return false;
    }

    /**
     * Strikes up to five players in turn. The first must be within 20 blocks of the caster. Each
     * later one must be within 20 blocks of the previous link, so the chain can reach far past the
     * caster. Returns false when there is no first target.
     */
    private boolean executeChainLightning(Player caster) {
        // The search covers only players in the caster's world and skips the caster.
        Player first = findNearestPlayerWithin(caster.getLocation(), caster, 20, Set.of(caster.getUniqueId()));
        // With no first target, only this message is sent and no cooldown starts.
        if (first == null) {
            caster.sendMessage("§cNo targets found for chain lightning.");
            return false;
        }
        // Caps the chain at five players, because the loop stops as soon as the list holds five.
        int maxHops = 5;
        Set<UUID> visited = new HashSet<>();
        // The caster goes into the visited set so that later hops cannot return to them.
        visited.add(caster.getUniqueId());
        List<Player> chain = new ArrayList<>();

        // Build chain list using nearest-next-from-current with a visited set (no re-visits)
        Player current = first;
        // Each pass adds the current player and marks them visited, then searches from that
        // player's spot. The chain ends at the cap or when no unvisited player is within 20 blocks
        // of the last link.
        while (current != null && chain.size() < maxHops) {
            chain.add(current);
            visited.add(current.getUniqueId());
            // The caster is always passed so they are skipped, and the growing visited set stops
            // any player from appearing twice.
            current = findNearestPlayerWithin(current.getLocation(), caster, 20, visited);
        }

        // Schedule strikes with 0.5s delays
        for (int i = 0; i < chain.size(); i++) {
            final Player target = chain.get(i);
            // The five links fire at 0, 10, 20, 30 and 40 ticks, so the last strike lands 2
            // seconds after the cast.
            int delay = i * 10; // 10 ticks = 0.5s
            // The strike uses the target's position when the task runs, not when the chain was
            // built, so a target who moved in the meantime is still hit where they stand.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                target.getWorld().strikeLightning(target.getLocation());
                // Each link takes 26 damage credited to the caster, on top of the lightning strike
                // at that location.
                target.damage(26.0, caster);
            }, delay);
        }
        return true;
    }

    /**
     * Returns the player closest to center within radius, or null. The caster is always skipped
     * even if not in exclude, and exclude may be null.
     */
    private Player findNearestPlayerWithin(Location center, Player caster, double radius, Set<UUID> exclude) {
        Player nearest = null;
        double best = Double.MAX_VALUE;
        // Only players in center's world are checked, so the distance call never compares
        // locations in different worlds.
        for (Player p : center.getWorld().getPlayers()) {
            if (p.getUniqueId().equals(caster.getUniqueId())) continue;
            if (exclude != null && exclude.contains(p.getUniqueId())) continue;
            double d = p.getLocation().distance(center);
            // Both the range check and the strict less-than comparison are needed. With equal
            // distances the player found first wins.
            if (d <= radius && d < best) {
                best = d;
                nearest = p;
            }
        }
        return nearest;
    }

    private long getLightningCooldown(String clickType) {
        switch (clickType) {
            case "LEFT": return 60000;
            case "RIGHT": return 90000;
            case "SHIFT": return 90000;
            default: return 0;
        }
    }

    /**
     * Returns the closest other online player within radius of the given player in the same world,
     * or null.
     */
    private Player getNearestPlayer(Player player, double radius) {
        Player nearest = null;
        double nearestDistance = Double.MAX_VALUE;

        for (Player other : Bukkit.getOnlinePlayers()) {
            // Distance is only defined within the same world
            if (!other.equals(player) && other.getWorld().equals(player.getWorld())
                    && other.getLocation().distance(player.getLocation()) <= radius) {
                // The world check above must come before the distance check, because
                // Location.distance throws when the two locations are in different worlds.
                double distance = other.getLocation().distance(player.getLocation());
                if (distance < nearestDistance) {
                    nearest = other;
                    nearestDistance = distance;
                }
            }
        }

        return nearest;
    }

    /**
     * The body matches getNearestPlayer: any other online player in the same world counts, with no
     * team or side check. It is used by Air SHIFT and Gluttony RIGHT.
     */
    private Player getNearestEnemyPlayer(Player player, double radius) {
        Player nearest = null;
        double nearestDistance = Double.MAX_VALUE;

        for (Player other : Bukkit.getOnlinePlayers()) {
            // Distance is only defined within the same world
            if (!other.equals(player) && other.getWorld().equals(player.getWorld())
                    && other.getLocation().distance(player.getLocation()) <= radius) {
                double distance = other.getLocation().distance(player.getLocation());
                if (distance < nearestDistance) {
                    nearest = other;
                    nearestDistance = distance;
                }
            }
        }

        return nearest;
    }

    private Location getTargetLocation(Player player, double maxDistance) {
        // The double is truncated to an int, so 20.0 becomes a range of 20 blocks.
        return player.getTargetBlock(null, (int)maxDistance).getLocation();
    }

    private Entity getTargetEntity(Player player, double maxDistance) {
        // Simplified raytracing
        List<Entity> entities = player.getNearbyEntities(maxDistance, maxDistance, maxDistance);
        Vector playerDirection = player.getLocation().getDirection();

        for (Entity entity : entities) {
            Vector toEntity = entity.getLocation().subtract(player.getLocation()).toVector().normalize();
            if (playerDirection.dot(toEntity) > 0.8) { // Within ~35 degree cone
                return entity;
            }
        }

        return null;
    }

    // STRENGTH GEM ABILITIES
    private boolean executeStrengthAbility(Player player, String clickType) {
        // LEFT grants Strength II and Saturation for 60 seconds, RIGHT starts the 10-second
        // protective circle, and SHIFT grants Strength VI (amplifier 5) for 100 ticks (5 seconds).
        switch (clickType) {
            case "LEFT":
                // Strength and saturation
                player.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 1200, 1));
                player.addPotionEffect(new PotionEffect(PotionEffectType.SATURATION, 1200, 0));
                player.sendMessage("§4You fell stronger!");
                return true;

            case "RIGHT":
                // Protective circle - 10 second duration
                createProtectiveCircle(player);
                player.sendMessage("§4A ring forms around your body!");
                return true;

            case "SHIFT":
                // Adrenaline boost
                player.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 100, 5));
                player.sendMessage("§4Adrenaline rushes through your body");
                return true;
        }
        return false;
    }

    /**
     * Starts a 10-second circle of radius 5 around the spot where the caster stood. It registers
     * the centre with ProtectiveCircleListener, uses a CooldownManager key as the active window,
     * draws particles every 10 ticks and removes everything after 200 ticks.
     */
    private void createProtectiveCircle(Player player) {
        // The location is cloned so the centre stays fixed even if the caster moves afterwards.
        Location center = player.getLocation().clone();
        // This key is separate from the STRENGTH_RIGHT ability key, so the 10-second window and
        // the ability cooldown run independently.
        String circleKey = "protective_circle_" + player.getUniqueId().toString();

        // Must happen before the timers start, so the listener sees the circle from the first
        // tick.
        ProtectiveCircleListener.setCircleCenter(player, center);

        // Set cooldown for the circle duration
        cooldownManager.setCooldown(player, circleKey, 10000); // 10 seconds

        // Create visual effect
        int taskId = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // Once the 10000 ms window ends, each later run draws nothing; the task itself keeps
            // running until the cancel task at 200 ticks stops it.
            if (!cooldownManager.hasCooldown(player, circleKey)) {
                return;
            }

            // Each run draws 40 firework particles, 9 degrees apart, on a circle of radius 5 that
            // is 1 block above the centre's height.
            for (int i = 0; i < 40; i++) {
                double angle = 2 * Math.PI * i / 40;
                double x = center.getX() + 5 * Math.cos(angle);
                double z = center.getZ() + 5 * Math.sin(angle);
                Location particleLocation = new Location(center.getWorld(), x, center.getY() + 1, z);
                center.getWorld().spawnParticle(Particle.FIREWORK, particleLocation, 1, 0, 0, 0, 0);
            }
        }, 0L, 10L).getTaskId();

        // Stop the visual effect after 10 seconds
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // 200 ticks matches the 10-second window. Cancelling uses the task id captured when
            // the repeating task was scheduled.
            Bukkit.getScheduler().cancelTask(taskId);
            // Clears the centre from the listener at the same moment the visuals stop, so the
            // circle ends on both sides together.
            ProtectiveCircleListener.clearCircleCenter(player);
        }, 200L);
    }

    private long getStrengthCooldown(String clickType) {
        switch (clickType) {
            case "LEFT": return 90000;
            case "RIGHT": return 120000;
            case "SHIFT": return 120000;
            default: return 0;
        }
    }

    // HEALING GEM ABILITIES
    private boolean executeHealingAbility(Player player, String clickType) {
        // LEFT grants Regeneration II for 60 seconds, RIGHT starts 10 seconds of immunity, and
        // SHIFT sets health to the maximum. None of the three can fail.
        switch (clickType) {
            case "LEFT":
                // Regeneration
                player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 1200, 1));
                player.sendMessage("§aYou start rapidly healing!");
                return true;

            case "RIGHT":
                // Complete damage immunity for 10 seconds
                startDamageImmunity(player, 10);
                player.sendMessage("§aYou cant feel any damage!");
                return true;

            case "SHIFT":
                // Full heal
                player.setHealth(player.getMaxHealth());
                player.sendMessage("§aAll of your wounds have been healed!");
                return true;
        }
        return false;
    }

    /**
     * Records immunity as a CooldownManager entry under immunity_ followed by the UUID, lasting
     * seconds times 1000 ms. It adds Glowing for the same time and schedules an end message.
     */
    private void startDamageImmunity(Player player, int seconds) {
        String immunityKey = "immunity_" + player.getUniqueId().toString();
        // The cast to long happens before multiplying, so the millisecond value is computed in
        // long arithmetic; 10 seconds gives 10000 ms.
        cooldownManager.setCooldown(player, immunityKey, (long) seconds * 1000);

        // Add visual effect
        player.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, seconds * 20, 0));

        // Send message when immunity ends
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // The end message is skipped for a player who went offline during the window.
            if (player.isOnline()) {
                player.sendMessage("§cDamage immunity has worn off!");
            }
        }, (long) seconds * 20);
    }

    // Checks whether the player currently has damage immunity
    public boolean hasImmunity(Player player) {
        // Returns true while the immunity entry set by startDamageImmunity has not expired; the
        // key format must match startDamageImmunity exactly.
        String immunityKey = "immunity_" + player.getUniqueId().toString();
        return cooldownManager.hasCooldown(player, immunityKey);
    }

    private long getHealingCooldown(String clickType) {
        switch (clickType) {
            case "LEFT": return 120000;
            case "RIGHT": return 150000;
            case "SHIFT": return 90000;
            default: return 0;
        }
    }

    // AIR GEM ABILITIES
    private boolean executeAirAbility(Player player, String clickType) {
        // LEFT grants Slow Falling for 30 seconds, RIGHT launches other nearby players upward, and
        // SHIFT pulls the nearest player toward the caster. Only SHIFT can fail.
        switch (clickType) {
            case "LEFT":
                // Slow falling
                player.addPotionEffect(new PotionEffect(PotionEffectType.SLOW_FALLING, 600, 0));
                player.sendMessage("§fYou feel as light as a feather!");
                return true;

            case "RIGHT":
                // Launch into sky
                Collection<Entity> nearbyEntities = player.getWorld().getNearbyEntities(player.getLocation(), 10, 10, 10);
                // Uses a 10-block half-extent box; the caster's message is sent even when nobody
                // else is in range.
                for (Entity entity : nearbyEntities) {
                    if (entity instanceof Player && !entity.equals(player)) {
                        Player target = (Player) entity;
                        // Setting the velocity replaces each target's current motion with a pure
                        // upward speed of 4.
                        Vector launchVector = new Vector(0, 4, 0); // High launch
                        target.setVelocity(launchVector);
                        target.sendMessage("§fYou have been launched into the sky!");
                    }
                }
                player.sendMessage("§fPlayers have been launched into the sky!");
                return true;

            case "SHIFT":
                // Pull player toward you
                Player nearestPlayer = getNearestEnemyPlayer(player, 20);
                if (nearestPlayer != null) {
                    // The vector runs from the target to the caster and is scaled to length 2. For
                    // example, a target 10 blocks due west of the caster is sent east at speed 2.
                    Vector pullVector = player.getLocation().subtract(nearestPlayer.getLocation()).toVector().normalize().multiply(2);
                    nearestPlayer.setVelocity(pullVector);
                    nearestPlayer.sendMessage("§fYou are being pulled!");
                    player.sendMessage("§fPlayer pulled!");
                    return true;
                } else {
                    player.sendMessage("§cNo players nearby to pull!");
                    return false;
                }
        }
        return false;
    }

    private long getAirCooldown(String clickType) {
        switch (clickType) {
            case "LEFT": return 90000;
            case "RIGHT": return 90000;
            case "SHIFT": return 120000;
            default: return 0;
        }
    }

    // WATER GEM ABILITIES
    private boolean executeWaterAbility(Player player, String clickType) {
        switch (clickType) {
            case "RIGHT":
                // Water breathing and dolphins grace
                player.addPotionEffect(new PotionEffect(PotionEffectType.DOLPHINS_GRACE, 400, 0));
                player.addPotionEffect(new PotionEffect(PotionEffectType.WATER_BREATHING, 400, 0));
                player.sendMessage("§9You have been blessed by Poseidon!");
                return true;

            // Fails, with no cooldown, unless the caster is in water when the ability is used.
            case "LEFT":
                // Dash if in water (simulate by boosting forward)
                if (player.isInWater()) {
                    // Replaces the caster's velocity with three times the look direction,
                    // including its vertical part, so looking down dives deeper.
                    Vector direction = player.getLocation().getDirection().multiply(3);
                    player.setVelocity(direction);
                    player.sendMessage("§9You glide through the water!");
                    return true;
                } else {
                    player.sendMessage("§cYou must be in water to use this ability!");
                    return false;
                }

            case "SHIFT":
                // Apply mining fatigue to nearby players
                Collection<Entity> nearbyEntities = player.getWorld().getNearbyEntities(player.getLocation(), 20, 20, 20);
                // Other players in the 20-block half-extent box get Mining Fatigue III (amplifier
                // 2) for 1200 ticks (60 seconds).
                for (Entity entity : nearbyEntities) {
                    if (entity instanceof Player && !entity.equals(player)) {
                        Player target = (Player) entity;
                        target.addPotionEffect(new PotionEffect(PotionEffectType.MINING_FATIGUE, 1200, 2));
                        target.sendMessage("§9You hands feel slower!");
                    }
                }
                player.sendMessage("§9Mining fatigue applied!");
                return true;
        }
        return false;
    }

    private long getWaterCooldown(String clickType) {
        switch (clickType) {
            case "RIGHT": return 60000;
            // At 15 seconds, the water dash is the shortest base cooldown of all the gems.
            case "LEFT": return 15000;
            case "SHIFT": return 120000;
            default: return 0;
        }
    }

    // SHADOW GEM ABILITIES
    private boolean executeShadowAbility(Player player, String clickType) {
        // RIGHT covers other players within a 15-block half-extent box in Darkness and Slowness
        // III for 30 seconds. LEFT dashes forward, and SHIFT grants Invisibility for 30 seconds
        // and Speed II for 20 seconds.
        switch (clickType) {
            case "RIGHT":
                // Darkness and slowness on nearby players within 15 blocks
                Collection<Entity> nearbyEntities = player.getWorld().getNearbyEntities(player.getLocation(), 15, 15, 15);
                for (Entity entity : nearbyEntities) {
                    if (entity instanceof Player && !entity.equals(player)) {
                        Player target = (Player) entity;
                        target.addPotionEffect(new PotionEffect(PotionEffectType.DARKNESS, 600, 0));
                        target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 600, 2));
                        target.sendMessage("§8You are consumed by darkness!");
                    }
                }
                player.sendMessage("§8Darkness unleashed!");
                return true;

            case "LEFT":
                // Dash forward
                Vector dashVector = player.getLocation().getDirection().multiply(3);
                // Overwriting Y keeps the dash almost level. Looking level along +x gives (3, 0.2,
                // 0), while looking straight up leaves almost no horizontal push.
                dashVector.setY(0.2);
                player.setVelocity(dashVector);
                player.sendMessage("§8You dash into the shadows!");
                return true;

            case "SHIFT":
                // Invisibility and speed
                player.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, 600, 0));
                player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 400, 1));
                player.sendMessage("§8You fade into the shadows!");
                return true;
        }
        return false;
    }

    private long getShadowCooldown(String clickType) {
        switch (clickType) {
            case "RIGHT": return 90000;
            case "LEFT": return 60000;
            case "SHIFT": return 60000;
            default: return 0;
        }
    }

    // SPEED GEM ABILITIES
    private boolean executeSpeedAbility(Player player, String clickType) {
        // RIGHT grants Speed II for 60 seconds, SHIFT gives other players in range Slowness III
        // for 30 seconds, and LEFT performs the same flattened dash as Shadow LEFT.
        switch (clickType) {
            case "RIGHT":
                // Speed boost
                player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 1200, 1));
                player.sendMessage("§2You feel faster!");
                return true;

            case "SHIFT":
                // Make enemies very slow
                Collection<Entity> nearbyEntities = player.getWorld().getNearbyEntities(player.getLocation(), 20, 20, 20);
                for (Entity entity : nearbyEntities) {
                    if (entity instanceof Player && !entity.equals(player)) {
                        Player target = (Player) entity;
                        target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 600, 2));
                        target.sendMessage("§2You feel extremely slow!");
                    }
                }
                player.sendMessage("§2Slowness applied to nearby players!");
                return true;

            case "LEFT":
                // Dash
                Vector dashVector = player.getLocation().getDirection().multiply(3);
                // As in the Shadow dash, Y is forced to 0.2 after scaling the look direction by 3.
                dashVector.setY(0.2);
                player.setVelocity(dashVector);
                player.sendMessage("§2Dash!");
                return true;
        }
        return false;
    }

    private long getSpeedCooldown(String clickType) {
        switch (clickType) {
            case "RIGHT": return 60000;
            case "SHIFT": return 60000;
            case "LEFT": return 30000;
            default: return 0;
        }
    }

    // PAIN GEM ABILITIES
    private boolean executePainAbility(Player player, String clickType) {
        // LEFT damages other players in range, RIGHT weakens them, and SHIFT sends two waves of
        // tagged evoker fangs. None of the three can fail.
        switch (clickType) {
            case "LEFT":
                // 3 hearts of damage to all nearby players
                Collection<Entity> nearbyEntities = player.getWorld().getNearbyEntities(player.getLocation(), 20, 20, 20);
                for (Entity entity : nearbyEntities) {
                    if (entity instanceof Player && !entity.equals(player)) {
                        Player target = (Player) entity;
                        // The damage is credited to the caster and ignores the targets' current
                        // invulnerability window.
                        dealTotemSafeDamage(target, 6.0, player);
                        target.sendMessage("§5You feel intense pain!");
                    }
                }
                player.sendMessage("§5Pain inflicted on nearby players!");
                return true;

            case "RIGHT":
                // Weakness II on nearby players
                Collection<Entity> weaknessTargets = player.getWorld().getNearbyEntities(player.getLocation(), 20, 20, 20);
                for (Entity entity : weaknessTargets) {
                    if (entity instanceof Player && !entity.equals(player)) {
                        Player target = (Player) entity;
                        // 400 ticks is 20 seconds, and amplifier 1 is Weakness II.
                        target.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 400, 1));
                        target.sendMessage("§5You feel weakened!");
                    }
                }
                player.sendMessage("§5You apply weakness to nearby players!");
                return true;

            case "SHIFT":
                // Evoker fangs
                spawnEvokerFangs(player);
                player.sendMessage("§5Evoker fangs emerge!");
                return true;
        }
        return false;
    }

    private void spawnVexes(Player player) {
        for (int i = 0; i < 5; i++) {
            Location spawnLoc = player.getLocation().add(i * 2, 1, 0);
            Vex vex = (Vex) player.getWorld().spawnEntity(spawnLoc, EntityType.VEX);
            vex.setCustomName("§5" + player.getName() + "'s Vex");
            vex.setAware(false);

            // Make vexes aggressive after a short delay
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                vex.setAware(true);
                // Set target to nearest enemy
                Player nearestEnemy = getNearestPlayer(player, 20);
                if (nearestEnemy != null) {
                    vex.setTarget(nearestEnemy);
                }
            }, 20L);
        }
    }

    /**
     * Each cast gets a fresh random cast id that is shared by all ten fangs it spawns.
     * registerPainFangHit uses that id to let each player be hurt at most once per cast.
     */
    private void spawnEvokerFangs(Player player) {
        // Simplified evoker fangs - spawn in a line
        Vector direction = player.getLocation().getDirection();
        // Random UUID text makes the id unique per cast, so overlapping casts never share a hit
        // set.
        String castId = UUID.randomUUID().toString();

        // The cast's hit set is removed 100 ticks (5 seconds) after the cast. This cleanup is
        // scheduled before the waves.
        Bukkit.getScheduler().runTaskLater(plugin, () -> painFangHits.remove(castId), 100L);

        // 2 waves of 5 segments each, half a second apart
        for (int wave = 0; wave < 2; wave++) {
            // Waves run at 0 and 10 ticks. Each wave's fangs are placed from the caster's position
            // at that moment, but along the direction captured at cast time.
            int delay = wave * 10;
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                for (int i = 1; i <= 5; i++) {
                    // Fangs sit 1 to 5 blocks out along the unit look vector, so a downward look
                    // puts them below the caster.
                    Location fangLocation = player.getLocation().add(direction.clone().multiply(i));
                    EvokerFangs fangs = (EvokerFangs) player.getWorld().spawnEntity(fangLocation, EntityType.EVOKER_FANGS);
                    // Both tags must be written. isPainFang checks the boolean tag, and
                    // registerPainFangHit reads the cast id to find the hit set.
                    fangs.getPersistentDataContainer().set(painFangKey, PersistentDataType.BOOLEAN, true);
                    fangs.getPersistentDataContainer().set(painFangCastKey, PersistentDataType.STRING, castId);
                }
            }, delay);
        }
    }

    private long getPainCooldown(String clickType) {
        switch (clickType) {
            case "LEFT": return 90000;
            case "RIGHT": return 90000;
            case "SHIFT": return 60000;
            default: return 0;
        }
    }

    // MINING GEM ABILITIES
    private boolean executeMiningAbility(Player player, String clickType) {
        switch (clickType) {
            // LEFT grants Haste II for 60 seconds, RIGHT places TNT blocks ahead of the caster,
            // and SHIFT gives other nearby players Mining Fatigue IV.
            case "LEFT":
                // Mining speed boost
                player.addPotionEffect(new PotionEffect(PotionEffectType.HASTE, 1200, 1));
                player.sendMessage("§3You were granted haste!");
                return true;

            case "RIGHT":
                // Place TNT in front of player
                Vector direction = player.getLocation().getDirection();
                // Sets the blocks 1 and 2 steps along the look direction from the caster's feet to
                // TNT. They are placed blocks, not primed explosives.
                for (int i = 1; i <= 2; i++) {
                    Location tntLocation = player.getLocation().add(direction.clone().multiply(i));
                    tntLocation.getBlock().setType(Material.TNT);
                }
                player.sendMessage("§3You place TNT next to you!");
                return true;

            case "SHIFT":
                // Mining fatigue to nearby players
                Collection<Entity> nearbyEntities = player.getWorld().getNearbyEntities(player.getLocation(), 20, 20, 20);
                for (Entity entity : nearbyEntities) {
                    if (entity instanceof Player && !entity.equals(player)) {
                        Player target = (Player) entity;
                        // 600 ticks is 30 seconds, and amplifier 3 is Mining Fatigue IV.
                        target.addPotionEffect(new PotionEffect(PotionEffectType.MINING_FATIGUE, 600, 3));
                        target.sendMessage("§3Your attacks feel slower!");
                    }
                }
                player.sendMessage("§3You make your enemy's attacks slower!");
                return true;
        }
        return false;
    }

    private long getMiningCooldown(String clickType) {
        switch (clickType) {
            case "LEFT": return 60000;
            case "RIGHT": return 60000;
            case "SHIFT": return 120000;
            default: return 0;
        }
    }

    // ENDER GEM ABILITIES
    private boolean executeEnderAbility(Player player, String clickType) {
        switch (clickType) {
            case "LEFT":
                // Teleport to nearest player
                Player nearestPlayer = getNearestPlayer(player, 20);
                // Fails, with no cooldown, when no other online player in the same world is within
                // 20 blocks.
                if (nearestPlayer != null) {
                    // Moves the caster to the target's exact location, including the direction the
                    // target is facing.
                    player.teleport(nearestPlayer.getLocation());
                    player.sendMessage("§0Teleported to " + nearestPlayer.getName() + "!");
                    return true;
                } else {
                    player.sendMessage("§cNo players nearby to teleport to!");
                    return false;
                }

            case "RIGHT":
                // Fireball
                DragonFireball dragonFireball = player.launchProjectile(DragonFireball.class);
                // Sets the explosion power of this dragon fireball to 3.0.
                dragonFireball.setYield(3.0f);
                // The tag is added right after launch so later handlers can recognize this
                // fireball through isEnderGemFireball.
                dragonFireball.getPersistentDataContainer().set(enderFireballKey, PersistentDataType.BOOLEAN, true);
                player.sendMessage("§0You launch a dragon fireball!");
                return true;

            case "SHIFT":
                // Glowing effect
                Collection<Entity> nearbyEntities = player.getWorld().getNearbyEntities(player.getLocation(), 30, 30, 30);
                // This matches Lightning RIGHT: other players in the 30-block half-extent box glow
                // for 600 ticks.
                for (Entity entity : nearbyEntities) {
                    if (entity instanceof Player && !entity.equals(player)) {
                        Player target = (Player) entity;
                        target.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 600, 0));
                        target.sendMessage("§0You are now glowing!");
                    }
                }
                player.sendMessage("§0Glowing effect applied!");
                return true;
        }
        return false;
    }

    private long getEnderCooldown(String clickType) {
        switch (clickType) {
            case "LEFT": return 60000;
            case "RIGHT": return 90000;
            case "SHIFT": return 90000;
            default: return 0;
        }
    }

    // GLUTTONY GEM ABILITIES
    private boolean executeGluttonyAbility(Player player, String clickType) {
        // RIGHT drains health from the nearest player, LEFT takes the positive effects of nearby
        // players, and SHIFT grants one random positive effect. RIGHT and LEFT can fail.
        switch (clickType) {
            case "RIGHT":
                // Steal health from nearest enemy
                Player heartTarget = getNearestEnemyPlayer(player, 20);
                if (heartTarget != null) {
                    // 8.0 damage is credited to the caster and ignores the target's
                    // invulnerability window.
                    dealTotemSafeDamage(heartTarget, 8.0, player);
                    heartTarget.sendMessage("§cYour health has been stolen!");

                    // Uses the caster's max-health attribute, or 20.0 when the caster has none.
                    double maxHealth = player.getAttribute(Attribute.GENERIC_MAX_HEALTH) != null
                            ? player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue()
                            : 20.0;
                    // The heal is capped at max health. For example, at 15 of 20 health the caster
                    // goes to 20, not 23.
                    player.setHealth(Math.min(maxHealth, player.getHealth() + 8.0));
                    player.sendMessage("§cHealth stolen!");
                    return true;
                } else {
                    player.sendMessage("§cNo nearby player to steal health from!");
                    return false;
                }

            case "LEFT":
                // Steal positive potion effects from nearby players
                Collection<Entity> nearbyEntities = player.getWorld().getNearbyEntities(player.getLocation(), 20, 20, 20);
                // Success requires at least one player who actually lost an effect; players in
                // range with no positive effects do not count.
                boolean stoleAnyEffect = false;
                for (Entity entity : nearbyEntities) {
                    if (entity instanceof Player && !entity.equals(player)) {
                        Player target = (Player) entity;
                        // Effects are taken player by player, so several victims can each lose
                        // effects to the caster in one cast.
                        if (stealEffects(player, target)) {
                            stoleAnyEffect = true;
                            target.sendMessage("§cYour positive effects were devoured!");
                        }
                    }
                }
                if (!stoleAnyEffect) {
                    player.sendMessage("§cNo players nearby to steal from!");
                    return false;
                }
                player.sendMessage("§cPositive effects stolen from nearby players!");
                return true;

            case "SHIFT":
                // Random positive effect to yourself
                grantRandomPositiveEffect(player);
                player.sendMessage("§cRandom positive effect granted!");
                return true;
        }
        return false;
    }

    /**
     * Moves each positive effect from victim to thief and returns whether at least one effect
     * moved. Returns false at once when both are the same player.
     */
    private boolean stealEffects(Player thief, Player victim) {
        if (victim.equals(thief)) return false;

        Collection<PotionEffect> effects = victim.getActivePotionEffects();
        boolean stoleAny = false;

        for (PotionEffect effect : effects) {
            // Only the nine types listed in isPositiveEffect are taken; every other effect stays
            // on the victim.
            if (isPositiveEffect(effect.getType())) {
                // The same PotionEffect object is given to the thief, so its remaining duration
                // and amplifier carry over unchanged.
                thief.addPotionEffect(effect);
                victim.removePotionEffect(effect.getType());
                stoleAny = true;
            }
        }
        return stoleAny;
    }

    /**
     * Holds the same nine types as the array in grantRandomPositiveEffect; changing one list
     * without the other makes stealing and granting cover different effects.
     */
    private boolean isPositiveEffect(PotionEffectType type) {
        return type == PotionEffectType.SPEED ||
                type == PotionEffectType.STRENGTH ||
                type == PotionEffectType.REGENERATION ||
                type == PotionEffectType.FIRE_RESISTANCE ||
                type == PotionEffectType.WATER_BREATHING ||
                type == PotionEffectType.NIGHT_VISION ||
                type == PotionEffectType.HASTE ||
                type == PotionEffectType.ABSORPTION ||
                type == PotionEffectType.DOLPHINS_GRACE;
    }

    private void grantRandomPositiveEffect(Player player) {
        PotionEffectType[] positiveEffects = {
                PotionEffectType.SPEED,
                PotionEffectType.STRENGTH,
                PotionEffectType.REGENERATION,
                PotionEffectType.FIRE_RESISTANCE,
                PotionEffectType.WATER_BREATHING,
                PotionEffectType.NIGHT_VISION,
                PotionEffectType.HASTE,
                PotionEffectType.ABSORPTION,
                PotionEffectType.DOLPHINS_GRACE
        };

        // A new Random is created on every call.
        Random random = new Random();
        // nextInt(9) returns an index from 0 to 8, so each of the nine effects is equally likely.
        PotionEffectType randomEffect = positiveEffects[random.nextInt(positiveEffects.length)];
        // The effect lasts 600 ticks (30 seconds) at amplifier 1, which is level II.
        player.addPotionEffect(new PotionEffect(randomEffect, 600, 1));
    }

    private long getGluttonyCooldown(String clickType) {
        switch (clickType) {
            // 110000 ms is 110 seconds.
            case "LEFT": return 110000;
            case "RIGHT": return 90000;
            case "SHIFT": return 60000;
            default: return 0;
        }
    }

    private Player getRandomPlayerInRadius(Player player, double radius) {
        Collection<Entity> nearbyEntities = player.getWorld().getNearbyEntities(player.getLocation(), radius, radius, radius);
        for (Entity entity : nearbyEntities) {
            if (entity instanceof Player && !entity.equals(player)) {
                return (Player) entity;
            }
        }
        return null;
    }

    /**
     * Draws the success visual for each click type. RIGHT bursts at the eyes and 1.5 blocks ahead,
     * SHIFT adds a column plus enchant particles around the body, and any other click draws a
     * ring.
     */
    private void playAbilityParticles(Player player, GemType gemType, String clickType) {
        // The centre is 1 block above the feet, so the SHIFT column and the ring sit around the
        // body rather than on the ground.
        Location center = player.getLocation().add(0, 1.0, 0);
        World world = player.getWorld();
        Particle particle = getGemParticle(gemType);
        Object data = getGemParticleData(gemType);

        if ("RIGHT".equals(clickType)) {
            Location eye = player.getEyeLocation();
            // multiply on the next line changes this vector in place, which is harmless here
            // because it is used only once.
            Vector direction = eye.getDirection().normalize();
            spawnParticle(world, eye, particle, data, 12, 0.15, 0.15, 0.15, 0.02);
            // The second burst is larger (18 particles against 12) and a little more spread out.
            spawnParticle(world, eye.clone().add(direction.multiply(1.5)), particle, data, 18, 0.20, 0.20, 0.20, 0.03);
            return;
        }

        if ("SHIFT".equals(clickType)) {
            spawnParticle(world, center, particle, data, 28, 0.55, 0.85, 0.55, 0.04);
            // ENCHANT needs no extra data, so null is passed and spawnParticle chooses the
            // overload without data.
            spawnParticle(world, center.clone().add(0, 0.5, 0), Particle.ENCHANT, null, 18, 0.4, 0.6, 0.4, 0.02);
            return;
        }

        // The ring has 16 points of 2 particles each, on a radius of 1.4, at 1.15 blocks above the
        // feet.
        for (int i = 0; i < 16; i++) {
            double angle = (Math.PI * 2D * i) / 16D;
            Location point = center.clone().add(Math.cos(angle) * 1.4D, 0.15, Math.sin(angle) * 1.4D);
            spawnParticle(world, point, particle, data, 2, 0.02, 0.02, 0.02, 0.01);
        }
    }

    /**
     * Gives each gem's particle type. Any gem mapped to DUST here must also get DustOptions from
     * getGemParticleData, because Bukkit needs that data to spawn DUST particles.
     */
    private Particle getGemParticle(GemType gemType) {
        switch (gemType) {
            case FIRE:
                return Particle.FLAME;
            case ICE:
                return Particle.SNOWFLAKE;
            case LAVA:
                return Particle.LAVA;
            case SAND:
            // These four gems share DUST and are told apart only by the colours in
            // getGemParticleData.
            case IRON:
            case SPEED:
            case MINING:
                return Particle.DUST;
            case LIGHTNING:
                return Particle.ELECTRIC_SPARK;
            case STRENGTH:
                return Particle.CRIT;
            case HEALING:
                return Particle.HEART;
            case AIR:
                return Particle.CLOUD;
            case WATER:
                return Particle.SPLASH;
            case SHADOW:
                return Particle.LARGE_SMOKE;
            case PAIN:
                return Particle.DRAGON_BREATH;
            case ENDER:
                return Particle.PORTAL;
            case GLUTTONY:
                return Particle.WITCH;
            // Reached only for a GemType value not listed above.
            default:
                return Particle.ENCHANT;
        }
    }

    /**
     * Returns DustOptions with a colour and size only for the four DUST gems, and null for every
     * other gem.
     */
    private Object getGemParticleData(GemType gemType) {
        switch (gemType) {
            case SAND:
                return new Particle.DustOptions(Color.fromRGB(232, 208, 120), 1.2f);
            case IRON:
                return new Particle.DustOptions(Color.fromRGB(180, 180, 180), 1.1f);
            case SPEED:
                return new Particle.DustOptions(Color.fromRGB(110, 220, 120), 1.1f);
            case MINING:
                return new Particle.DustOptions(Color.fromRGB(90, 200, 170), 1.1f);
            // Particles other than DUST get null here, so no data is passed when they are spawned.
            default:
                return null;
        }
    }

    /**
     * Picks the World.spawnParticle overload with or without data, so callers can pass null for
     * particles that take none.
     */
    private void spawnParticle(World world, Location location, Particle particle, Object data,
                               int count, double offsetX, double offsetY, double offsetZ, double extra) {
        if (data == null) {
            world.spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra);
            return;
        }
        world.spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra, data);
    }
}
