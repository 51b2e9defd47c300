// Stand-in for the Minecraft server API: only what GemPlugin, its tests and the start call.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;

/** The grid changed; the server has put the matching recipe's result, if any, in the result slot. */
public class PrepareItemCraftEvent extends Event {
    private final InventoryView view;

    public PrepareItemCraftEvent(InventoryView view) {
        this.view = view;
    }

    public InventoryView getView() { return view; }

    public CraftingInventory getInventory() {
        return (CraftingInventory) view.getTopInventory();
    }
}
