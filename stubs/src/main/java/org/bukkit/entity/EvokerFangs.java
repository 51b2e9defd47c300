// Stand-in for the Minecraft server API: only what GemPlugin, its tests and the start call.
package org.bukkit.entity;

import org.bukkit.Location;

/** Bites once, 10 ticks after it appears, for 6 to each living entity standing on it; then it is gone. */
public class EvokerFangs extends Entity {
    public EvokerFangs(Location location) {
        super(location);
    }

    @Override
    public void tick() {
        super.tick();
        if (getTicksLived() < 10) return;
        for (Entity entity : getWorld().getEntities()) {
            if (entity instanceof LivingEntity living && entity.touches(getLocation())) living.damage(6.0, this);
        }
        remove();
    }
}
