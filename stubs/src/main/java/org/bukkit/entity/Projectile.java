// Stand-in for the Minecraft server API: only what GemPlugin, its tests and the start call.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.Vector;

/**
 * Flies by its velocity each tick, in steps of at most half a block, until it meets a living entity
 * other than its shooter or a block that is not air; then the hit event fires and it is gone. It
 * falls apart after 10 seconds in the air.
 */
public class Projectile extends Entity {
    private ProjectileSource shooter;

    public Projectile(Location location) {
        super(location);
    }

    public ProjectileSource getShooter() { return shooter; }
    public void setShooter(ProjectileSource shooter) { this.shooter = shooter; }

    /** Blocks per tick at launch. */
    public double getLaunchSpeed() {
        return 1.0;
    }

    @Override
    public void tick() {
        super.tick();
        Vector velocity = getVelocity();
        int steps = Math.max(1, (int) Math.ceil(velocity.length() / 0.5));
        Vector step = velocity.multiply(1.0 / steps);
        for (int i = 0; i < steps && !isDead(); i++) {
            Location next = getLocation().add(step);
            teleport(next);
            for (Entity entity : getWorld().getEntities()) {
                if (entity instanceof LivingEntity && entity != shooter && !entity.isDead() && entity.touches(next)) {
                    hit(entity);
                    return;
                }
            }
            if (!next.getBlock().getType().isAir()) hit(null);
        }
        if (!isDead() && getTicksLived() >= 200) remove();
    }

    private void hit(Entity entity) {
        Bukkit.getPluginManager().callEvent(new ProjectileHitEvent(this, entity));
        onHit(entity);
        remove();
    }

    /** What the projectile does to what it hit, after the hit event. */
    protected void onHit(Entity entity) {
    }
}
