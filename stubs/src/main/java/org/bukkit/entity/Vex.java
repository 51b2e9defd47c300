// Stand-in for the Minecraft server API: only what GemPlugin, its tests and the start call.
package org.bukkit.entity;

import org.bukkit.Location;

/** The stand-in has no mob behaviour: awareness and target are only kept. */
public class Vex extends LivingEntity {
    private boolean aware = true;
    private LivingEntity target;

    public Vex(Location location) {
        super(location);
    }

    public void setAware(boolean aware) { this.aware = aware; }
    public void setTarget(LivingEntity target) { this.target = target; }
}
