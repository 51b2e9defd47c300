// Stand-in for the Minecraft server API: only what GemPlugin, its tests and the start call.
package org.bukkit;

/** Particles are only drawn by a client, so the stand-in world shows none. */
public enum Particle {
    FLAME, SNOWFLAKE, LAVA, DUST, ELECTRIC_SPARK, CRIT, HEART, CLOUD, SPLASH, LARGE_SMOKE, DRAGON_BREATH, PORTAL,
    WITCH, ENCHANT, FIREWORK, BUBBLE_COLUMN_UP, SONIC_BOOM, BLOCK;

    public record DustOptions(Color color, float size) {
    }
}
