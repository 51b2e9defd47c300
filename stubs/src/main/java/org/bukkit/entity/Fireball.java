// Stand-in for the Minecraft server API: only what GemPlugin, its tests and the start call.
package org.bukkit.entity;

import org.bukkit.Location;

/** Its explosion would only break blocks and push, which no job reads: it is not modelled. */
public class Fireball extends Projectile {
    private float yield = 1.0f;

    public Fireball(Location location) {
        super(location);
    }

    public float getYield() { return yield; }
    public void setYield(float yield) { this.yield = yield; }
}
