// Stand-in for the Minecraft server API: only what GemPlugin, its tests and the start call.
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.Material;

/** Slots 0-8 are the hotbar, 0-35 the storage, 36-39 the armour and 40 the off hand. */
public class PlayerInventory extends Inventory {
    private int heldSlot;

    public PlayerInventory() {
        super(41, "Inventory");
    }

    public int getHeldItemSlot() { return heldSlot; }
    public void setHeldItemSlot(int slot) { heldSlot = slot; }

    /** An air stack, never null, when the hand is empty. */
    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(heldSlot);
        return item == null ? new ItemStack(Material.AIR) : item;
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(heldSlot, item);
    }

    public ItemStack getItemInOffHand() {
        ItemStack item = getItem(40);
        return item == null ? new ItemStack(Material.AIR) : item;
    }

    public ItemStack[] getStorageContents() {
        return Arrays.copyOfRange(getContents(), 0, 36);
    }

    public ItemStack[] getArmorContents() {
        return Arrays.copyOfRange(getContents(), 36, 40);
    }

    @Override
    protected int storageSize() {
        return 36;
    }
}
