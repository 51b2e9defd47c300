// Stand-in for the Minecraft server API: only what GemPlugin, its tests and the start call.
package org.bukkit.inventory;

import java.util.HashMap;

/** Slots hold the stacks themselves, so a stack taken from a slot and changed is changed in it. */
public class Inventory {
    private final ItemStack[] slots;
    private final String title;

    public Inventory(int size, String title) {
        this.slots = new ItemStack[size];
        this.title = title;
    }

    public String getTitle() { return title; }
    public int getSize() { return slots.length; }
    public ItemStack getItem(int slot) { return slots[slot]; }
    public void setItem(int slot, ItemStack item) { slots[slot] = item; }
    public ItemStack[] getContents() { return slots.clone(); }

    public void clear() {
        java.util.Arrays.fill(slots, null);
    }

    /** Fills up similar stacks, then free slots; what does not fit comes back, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int left = items[i].getAmount();
            for (int slot = 0; slot < storageSize() && left > 0; slot++) {
                ItemStack there = slots[slot];
                if (there != null && there.isSimilar(items[i]) && there.getAmount() < there.getMaxStackSize()) {
                    int moved = Math.min(left, there.getMaxStackSize() - there.getAmount());
                    there.setAmount(there.getAmount() + moved);
                    left -= moved;
                }
            }
            for (int slot = 0; slot < storageSize() && left > 0; slot++) {
                if (slots[slot] == null) {
                    ItemStack placed = items[i].clone();
                    placed.setAmount(Math.min(left, placed.getMaxStackSize()));
                    slots[slot] = placed;
                    left -= placed.getAmount();
                }
            }
            if (left > 0) {
                ItemStack rest = items[i].clone();
                rest.setAmount(left);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    /** The slots that addItem fills. */
    protected int storageSize() {
        return slots.length;
    }
}
