// Stand-in for the Minecraft server API: only what GemPlugin, its tests and the start call.
package org.bukkit.entity;

import org.bukkit.Location;

/** The stand-in has no mob behaviour, so awareness and a target change nothing. */
public class Vex extends LivingEntity {
    public Vex(Location location) {
        super(location);
    }

    public void setAware(boolean aware) {
    }

    public void setTarget(LivingEntity target) {
    }
}
