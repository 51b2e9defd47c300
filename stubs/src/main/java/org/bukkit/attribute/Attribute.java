// Stand-in for the Minecraft server API: only what GemPlugin, its tests and the start call.
package org.bukkit.attribute;

public enum Attribute {
    GENERIC_MAX_HEALTH, GENERIC_ATTACK_DAMAGE, GENERIC_ATTACK_SPEED
}
