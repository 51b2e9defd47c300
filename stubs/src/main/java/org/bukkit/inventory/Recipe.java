// Stand-in for the Minecraft server API: only what GemPlugin, its tests and the start call.
package org.bukkit.inventory;

public interface Recipe {
    ItemStack getResult();
}
