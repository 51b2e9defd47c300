// Stand-in for the Minecraft server API: only what GemPlugin, its tests and the start call.
package org.bukkit.entity;

import org.bukkit.Location;

public class Snowman extends LivingEntity {
    public Snowman(Location location) {
        super(location);
    }
}
