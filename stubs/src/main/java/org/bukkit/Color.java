// Stand-in for the Minecraft server API: only what GemPlugin, its tests and the start call.
package org.bukkit;

public record Color(int red, int green, int blue) {
    public static Color fromRGB(int red, int green, int blue) {
        return new Color(red, green, blue);
    }
}
