// Stand-in for the Minecraft server API: only what GemPlugin, its tests and the start call.
package org.bukkit.potion;

public enum PotionEffectType {
    SPEED, SLOWNESS, HASTE, MINING_FATIGUE, STRENGTH, REGENERATION, FIRE_RESISTANCE, WATER_BREATHING, NIGHT_VISION,
    ABSORPTION, DOLPHINS_GRACE, BLINDNESS, HUNGER, WEAKNESS, GLOWING, INVISIBILITY, DARKNESS, SATURATION, SLOW_FALLING
}
