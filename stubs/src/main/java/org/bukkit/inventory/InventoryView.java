// Stand-in for the Minecraft server API: only what GemPlugin, its tests and the start call.
package org.bukkit.inventory;

import org.bukkit.entity.Player;

/** A menu as one player sees it. */
public class InventoryView {
    private final Player player;
    private final Inventory top;

    public InventoryView(Player player, Inventory top) {
        this.player = player;
        this.top = top;
    }

    public Player getPlayer() { return player; }
    public Inventory getTopInventory() { return top; }
    public String getTitle() { return top.getTitle(); }
}
