// Stand-in for the Minecraft server API: only what GemPlugin, its tests and the start call.
package org.bukkit.projectiles;

public interface ProjectileSource {
}
