// Stand-in for the Minecraft server API: only what GemPlugin, its tests and the start call.
package org.bukkit;

/** Sounds are only played by a client, so the stand-in plays none. */
public enum Sound {
    BLOCK_ANVIL_USE, BLOCK_BEACON_POWER_SELECT, BLOCK_BUBBLE_COLUMN_UPWARDS_INSIDE, BLOCK_GLASS_BREAK,
    ENTITY_BREEZE_IDLE_GROUND, ENTITY_ENDERMAN_TELEPORT, ENTITY_FIREWORK_ROCKET_LAUNCH, ENTITY_WARDEN_SONIC_BOOM,
    ITEM_BUCKET_EMPTY_LAVA, ITEM_FIRECHARGE_USE, ITEM_SHIELD_BLOCK
}
