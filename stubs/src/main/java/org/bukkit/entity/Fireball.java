// Stand-in for the Minecraft server API: only what GemPlugin, its tests and the start call.
package org.bukkit.entity;

import org.bukkit.Location;

/** Its explosion would only break blocks and push, which no job reads: it is not modelled. */
public class Fireball extends Projectile {
    public Fireball(Location location) {
        super(location);
    }

    public void setYield(float yield) {
    }
}
