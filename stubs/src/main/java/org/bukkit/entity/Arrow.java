// Stand-in for the Minecraft server API: only what GemPlugin, its tests and the start call.
package org.bukkit.entity;

import org.bukkit.Location;

/** Deals its damage to the living entity it hits, as its own hit. */
public class Arrow extends Projectile {
    private double damage = 2.0;

    public Arrow(Location location) {
        super(location);
    }

    public double getDamage() { return damage; }
    public void setDamage(double damage) { this.damage = damage; }

    @Override
    public double getLaunchSpeed() {
        return 3.0;
    }

    @Override
    protected void onHit(Entity entity) {
        if (entity instanceof LivingEntity living) living.damage(damage, this);
    }
}
