// Stand-in for the Minecraft server API: only what GemPlugin, its tests and the start call.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityKnockbackByEntityEvent;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.Vector;

public class LivingEntity extends Entity implements ProjectileSource {
    private final AttributeInstance maxHealth = new AttributeInstance(20.0);
    /** Each effect with the tick it ends on. */
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final Map<PotionEffectType, Long> effectEnds = new LinkedHashMap<>();
    private double health = 20.0;
    private int noDamageTicks;

    public LivingEntity(Location location) {
        super(location);
    }

    public double getHealth() { return health; }
    public void setHealth(double health) { this.health = health; }
    public double getMaxHealth() { return maxHealth.getValue(); }
    public int getNoDamageTicks() { return noDamageTicks; }
    public void setNoDamageTicks(int ticks) { noDamageTicks = ticks; }

    public AttributeInstance getAttribute(Attribute attribute) {
        return attribute == Attribute.GENERIC_MAX_HEALTH ? maxHealth : null;
    }

    public Location getEyeLocation() {
        return getLocation().add(0, 1.62, 0);
    }

    public void damage(double amount) {
        damage(new EntityDamageEvent(this, DamageCause.CUSTOM, amount));
    }

    public void damage(double amount, Entity source) {
        damage(new EntityDamageByEntityEvent(source, this, DamageCause.ENTITY_ATTACK, amount));
    }

    /**
     * Fires the damage event; unless it is cancelled, health drops, a hit from an entity pushes this one
     * away from it (after the knockback event), and at no health the entity dies.
     */
    public void damage(EntityDamageEvent event) {
        if (isDead()) return;
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        health = Math.max(0, health - event.getDamage());
        if (event instanceof EntityDamageByEntityEvent byEntity) {
            Vector away = getLocation().toVector().subtract(byEntity.getDamager().getLocation().toVector()).setY(0);
            Vector push = (away.lengthSquared() > 0 ? away.normalize().multiply(0.4) : away).setY(0.4);
            EntityKnockbackByEntityEvent knockback = new EntityKnockbackByEntityEvent(this, push);
            Bukkit.getPluginManager().callEvent(knockback);
            if (!knockback.isCancelled()) setVelocity(knockback.getFinalKnockback());
        }
        if (health <= 0) die();
    }

    protected void die() {
        remove();
    }

    /** Fires the potion effect event first; cancelled, the effect is not given. */
    public boolean addPotionEffect(PotionEffect effect) {
        EntityPotionEffectEvent event = new EntityPotionEffectEvent(this, effect);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        effects.put(effect.getType(), effect);
        effectEnds.put(effect.getType(), Bukkit.getServer().getCurrentTick() + effect.getDuration());
        return true;
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
        effectEnds.remove(type);
    }

    /** The effects still running, each with the ticks it has left. */
    public Collection<PotionEffect> getActivePotionEffects() {
        long now = Bukkit.getServer().getCurrentTick();
        List<PotionEffect> active = new ArrayList<>();
        for (PotionEffect effect : new ArrayList<>(effects.values())) {
            long left = effectEnds.get(effect.getType()) - now;
            if (left > 0) {
                active.add(new PotionEffect(effect.getType(), (int) left, effect.getAmplifier()));
            } else {
                removePotionEffect(effect.getType());
            }
        }
        return active;
    }

    public boolean hasPotionEffect(PotionEffectType type) {
        return getActivePotionEffects().stream().anyMatch(effect -> effect.getType() == type);
    }

    /** The first block along the look direction that is not air, or the one at the end of the range. */
    public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
        Location eye = getEyeLocation();
        Vector step = eye.getDirection().multiply(0.25);
        Location point = eye.clone();
        for (int i = 0; i < maxDistance * 4; i++) {
            point.add(step);
            if (!point.getBlock().getType().isAir()) return point.getBlock();
        }
        return point.getBlock();
    }

    /** A projectile of that class leaves the eyes along the look direction, with this entity as its shooter. */
    public <T extends Projectile> T launchProjectile(Class<? extends T> projectileClass) {
        Location eye = getEyeLocation();
        T projectile = projectileClass.cast(getWorld().spawnEntity(eye, EntityType.of(projectileClass)));
        projectile.setShooter(this);
        projectile.setVelocity(eye.getDirection().multiply(projectile.getLaunchSpeed()));
        return projectile;
    }
}
