// Stand-in for the Minecraft server API: only what GemPlugin, its tests and the start call.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** The state of a block that holds items: it keeps a copy of them, and update puts the copy back. */
public class Container extends BlockState {
    private final ItemStack[] contents;

    Container(Block block) {
        super(block);
        ItemStack[] live = block.getInventory().getContents();
        contents = new ItemStack[live.length];
        for (int slot = 0; slot < live.length; slot++) contents[slot] = live[slot] == null ? null : live[slot].clone();
    }

    /** The items in the block now. */
    public Inventory getInventory() {
        return block.getInventory();
    }

    @Override
    public boolean update(boolean force, boolean applyPhysics) {
        super.update(force, applyPhysics);
        for (int slot = 0; slot < contents.length; slot++) {
            block.getInventory().setItem(slot, contents[slot] == null ? null : contents[slot].clone());
        }
        return true;
    }
}
