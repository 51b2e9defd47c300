/*
 * Checks crafting with 3x3 grids written as nine item names, where "#0" marks the cell filled from
 * alice's inventory slot 0. It covers gem upgrades up to level 5 and the core recipes. It also
 * covers rings that make a gem or a gadget depending on the core in the middle.
 */
package com.ixbelia.gemplugin;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import com.ixbelia.gemplugin.enums.GadgetType;
import com.ixbelia.gemplugin.enums.GemType;

class CraftingTest extends ServerTest {
    /**
     * RINGS[n] upgrades a gem from level n + 1 to n + 2, so RINGS[0] takes level 1 to 2.
     */
    private static final String[] RINGS = {
        "netherite_ingot emerald_block netherite_ingot emerald_block #0 emerald_block netherite_ingot emerald_block netherite_ingot",
        "netherite_ingot recovery_compass netherite_ingot nether_star #0 dragon_head netherite_ingot recovery_compass netherite_ingot",
        "netherite_ingot nether_star netherite_ingot heavy_core #0 heavy_core netherite_ingot nether_star netherite_ingot",
        "netherite_ingot elytra netherite_ingot silence_armor_trim_smithing_template #0 silence_armor_trim_smithing_template netherite_ingot elytra netherite_ingot"};
    /**
     * %s is the middle cell, so one ring is reused with a gem core, a gadget core or a wrong item
     * there.
     */
    private static final String FIRE = "rib_armor_trim_smithing_template blaze_rod rib_armor_trim_smithing_template wither_skeleton_skull %s wither_skeleton_skull netherite_ingot blaze_rod netherite_ingot";
    private static final String GADGET_CORE = "netherite_ingot netherite_ingot netherite_ingot nautilus_shell wither_skeleton_skull nautilus_shell diamond_block diamond_block diamond_block";
    private static final String NETHER = "brewing_stand gold_block brewing_stand gold_block #0 gold_block brewing_stand gold_block brewing_stand";

    /** Lays the grid, takes the result and returns slot 0, where #0 came from and the result goes. */
    private ItemStack make(String cells) {
        run("alice craft " + cells, "alice take");
        return alice.getInventory().getItem(0);
    }

    @Test
    void upgradeRingShowsAndCraftsTheNextLevel() {
        holdGem(alice, "fire", 1);
        run("alice craft " + RINGS[0]);
        // Laying out the pattern already announces the result before anything is taken.
        assertEquals("§aUpgrade pattern detected! Click to craft level 2 gem!", lastMessage(alice));
        run("alice take");
        assertEquals("§aGem successfully upgraded!", lastMessage(alice));
        ItemStack gem = alice.getInventory().getItem(0);
        assertEquals(GemType.FIRE, plugin.getGemManager().getGemType(gem));
        assertEquals(2, plugin.getGemManager().getGemLevel(gem));
    }

    @Test
    void eachLevelNeedsItsOwnRingAndFiveIsTheCap() {
        holdGem(alice, "fire", 1);
        // A level 1 gem in the level 2 ring gives no result, so slot 0 comes back empty.
        assertNull(make(RINGS[1]));
        holdGem(alice, "fire", 1);
        // Each pass sends slot 0's gem through the ring for its level, and the result lands back
        // in slot 0. Level 1 becomes 2 with RINGS[0], and so on until level 4 becomes 5 with
        // RINGS[3].
        for (int level = 1; level <= 4; level++) {
            assertEquals(level + 1, plugin.getGemManager().getGemLevel(make(RINGS[level - 1])));
        }
        // The last ring yields nothing for a level 5 gem.
        assertNull(make(RINGS[3]));
    }

    @Test
    void recipesCraftCoresAndTheirGemsAndGadgets() {
        assertTrue(plugin.getGemManager().isGemCore(make(
                "nautilus_shell netherite_ingot nautilus_shell wither_skeleton_skull heavy_core wither_skeleton_skull nautilus_shell netherite_ingot nautilus_shell")));
        ItemStack gem = make(FIRE.formatted("#0"));
        assertEquals(GemType.FIRE, plugin.getGemManager().getGemType(gem));
        assertEquals(1, plugin.getGemManager().getGemLevel(gem));
        // Cleared so the gadget core is made in an empty inventory and lands in slot 0.
        alice.getInventory().clear();
        assertTrue(plugin.getGadgetManager().isGadgetCore(make(GADGET_CORE)));
        // The same FIRE ring that made a fire gem from a gem core makes a fire gadget from a
        // gadget core.
        assertEquals(GadgetType.FIRE, plugin.getGadgetManager().getGadgetType(make(FIRE.formatted("#0"))));
    }

    @Test
    void ringsNeedTheExactCore() {
        // Neither a plain heavy_core, which is the gem core's own ingredient, nor another block
        // counts as a core.
        assertNull(make(FIRE.formatted("heavy_core")));
        assertNull(make(FIRE.formatted("copper_block")));
    }

    @Test
    void gadgetPatternsShowTheCoreAndTheGadget() {
        run("alice craft " + GADGET_CORE);
        assertEquals("§6Gadget Core detected! Click to craft!", lastMessage(alice));
        run("alice take", "alice craft " + NETHER);
        assertTrue(lastMessage(alice).endsWith("§adetected! Click to craft!"));
        run("alice take");
        assertEquals(GadgetType.NETHER, plugin.getGadgetManager().getGadgetType(alice.getInventory().getItem(0)));
    }

    @Test
    void otherRingsShowTheirGadgetAndWrongOnesNothing() {
        make(GADGET_CORE);
        assertEquals(GadgetType.WEALTH, plugin.getGadgetManager().getGadgetType(make(
                "diamond_block netherite_ingot diamond_block totem_of_undying #0 totem_of_undying diamond_block netherite_ingot diamond_block")));
        alice.getInventory().clear();
        make(GADGET_CORE);
        // One changed corner is enough to break the nether ring.
        assertNull(make(NETHER.replaceFirst("brewing_stand", "gold_block")));
    }
}
