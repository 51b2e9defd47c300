// Stand-in for the Minecraft server API: only what GemPlugin, its tests and the start call.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.entity.AreaEffectCloudApplyEvent;

/** Every 5 ticks, for 30 seconds, applies itself to the living entities
 * within 3 blocks around it whose bodies reach its height. */
public class AreaEffectCloud extends Entity {
    public AreaEffectCloud(Location location) {
        super(location);
    }

    @Override
    public void tick() {
        super.tick();
        if (getTicksLived() % 5 == 0) {
            List<LivingEntity> affected = new ArrayList<>();
            for (Entity entity : getWorld().getEntities()) {
                Location at = entity.getLocation();
                double dy = getLocation().getY() - at.getY();
                if (entity instanceof LivingEntity living && dy >= -0.5 && dy <= 1.8
                        && Math.hypot(at.getX() - getLocation().getX(), at.getZ() - getLocation().getZ()) <= 3.0) {
                    affected.add(living);
                }
            }
            if (!affected.isEmpty()) Bukkit.getPluginManager().callEvent(new AreaEffectCloudApplyEvent(this, affected));
        }
        if (getTicksLived() >= 600) remove();
    }
}
