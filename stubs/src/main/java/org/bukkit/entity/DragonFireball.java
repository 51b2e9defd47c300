// Stand-in for the Minecraft server API: only what GemPlugin, its tests and the start call.
package org.bukkit.entity;

import org.bukkit.Location;

/** Leaves a cloud of dragon's breath where it hits. */
public class DragonFireball extends Fireball {
    public DragonFireball(Location location) {
        super(location);
    }

    @Override
    protected void onHit(Entity entity) {
        getWorld().spawnEntity(getLocation(), EntityType.AREA_EFFECT_CLOUD);
    }
}
