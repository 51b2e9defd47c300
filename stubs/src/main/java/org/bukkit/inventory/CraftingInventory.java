// Stand-in for the Minecraft server API: only what GemPlugin, its tests and the start call.
package org.bukkit.inventory;

import java.util.Arrays;

/** Slot 0 is the result, slots 1-9 the 3x3 grid row by row. */
public class CraftingInventory extends Inventory {
    public CraftingInventory() {
        super(10, "Crafting");
    }

    public ItemStack[] getMatrix() {
        return Arrays.copyOfRange(getContents(), 1, 10);
    }

    public ItemStack getResult() { return getItem(0); }
    public void setResult(ItemStack result) { setItem(0, result); }
}
