/*
 * Defines the gem kinds, each pairing a display name with a section-sign color code.
 * getFormattedName puts the code in front of the name so chat and item text render in that color.
 */
package com.ixbelia.gemplugin.enums;

public enum GemType {
    FIRE("Fire Gem", "§c"),
    ICE("Ice Gem", "§b"),
    LAVA("Lava Gem", "§6"),
    SAND("Sand Gem", "§e"),
    IRON("Iron Gem", "§7"),
    LIGHTNING("Lightning Gem", "§d"),
    STRENGTH("Strength Gem", "§4"),
    HEALING("Healing Gem", "§a"),
    AIR("Air Gem", "§f"),
    WATER("Water Gem", "§9"),
    SHADOW("Shadow Gem", "§8"),
    SPEED("Speed Gem", "§2"),
    PAIN("Pain Gem", "§5"),
    MINING("Mining Gem", "§3"),
    ENDER("Ender Gem", "§0"),
    /**
     * FIRE and GLUTTONY share the same color code, so color alone cannot tell them apart.
     */
    GLUTTONY("Gluttony Gem", "§c");
    
    private final String displayName;
    private final String colorCode;
    
    GemType(String displayName, String colorCode) {
        this.displayName = displayName;
        this.colorCode = colorCode;
    }
    
    public String getDisplayName() { return displayName; }
    public String getColorCode() { return colorCode; }
    /**
     * For example, FIRE gives "§cFire Gem".
     */
    public String getFormattedName() { return colorCode + displayName; }
}
