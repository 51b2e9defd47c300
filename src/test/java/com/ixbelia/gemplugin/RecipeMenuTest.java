/*
 * Drives the /gemrecipes menu by clicking slots of alice's open top inventory. It checks the page
 * titles, the Fire Gem recipe grid, the back, home and close buttons, and that clicking filler
 * changes nothing.
 */
package com.ixbelia.gemplugin;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.junit.jupiter.api.Test;

class RecipeMenuTest extends ServerTest {
    private Inventory menu() {
        return alice.getOpenInventory().getTopInventory();
    }

    private void openFireGem() {
        for (int slot = 0; slot < 54; slot++) {
            // Every slot before the Fire Gem must hold an item, since toString is called with no
            // null check; the item's text is expected to start with its display name.
            if (menu().getItem(slot).toString().startsWith("§cFire Gem")) {
                run("alice click " + slot);
                return;
            }
        }
        fail("no Fire Gem in " + menu().getTitle());
    }

    @Test
    void navigatesToFireGemRecipeAndBack() {
        run("alice /gemrecipes", "alice click 10");
        assertEquals("§6Gem Recipes | Gems", menu().getTitle());
        openFireGem();
        assertEquals("§6Gem Recipes | View: §cFire Gem", menu().getTitle());
        // The recipe grid is three rows of three slots, read row by row, with the Gem Core in the
        // centre slot 20 and the resulting gem in slot 25.
        int[] grid = {10, 11, 12, 19, 20, 21, 28, 29, 30};
        Material[] fire = {RIB_ARMOR_TRIM_SMITHING_TEMPLATE, BLAZE_ROD, RIB_ARMOR_TRIM_SMITHING_TEMPLATE,
                WITHER_SKELETON_SKULL, HEAVY_CORE, WITHER_SKELETON_SKULL, NETHERITE_INGOT, BLAZE_ROD, NETHERITE_INGOT};
        for (int i = 0; i < 9; i++) assertEquals(fire[i], menu().getItem(grid[i]).getType(), "slot " + grid[i]);
        assertEquals("§7Gem Core", menu().getItem(20).toString());
        assertEquals("§cFire Gem §7(Level 1)", menu().getItem(25).toString());

        // Slot 48 goes back to the gem list, 49 to the first page and 50 closes the menu.
        run("alice click 48");
        assertEquals("§6Gem Recipes | Gems", menu().getTitle());
        run("alice click 49");
        assertEquals("§6Gem Recipes", menu().getTitle());
        run("alice /gemrecipes gems");
        openFireGem();
        run("alice click 50");
        assertNull(alice.getOpenInventory());
    }

    @Test
    void fillerClickChangesNothing() {
        run("alice /gemrecipes");
        InventoryView view = alice.getOpenInventory();
        run("alice click 0");
        assertSame(view, alice.getOpenInventory());
        assertTrue(Arrays.stream(alice.getInventory().getContents()).allMatch(Objects::isNull));
        assertEquals(GRAY_STAINED_GLASS_PANE, menu().getItem(0).getType());
    }
}
