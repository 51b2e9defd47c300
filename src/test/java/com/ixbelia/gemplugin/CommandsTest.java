/*
 * Sends each command through the simulated server and checks the resulting items, menus and
 * messages, including the error texts. A step that starts with "/" comes from the console, and one
 * that starts with a player name is sent by that player. That is why both console() and
 * lastMessage are used.
 */
package com.ixbelia.gemplugin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import com.ixbelia.gemplugin.enums.GadgetType;

class CommandsTest extends ServerTest {
    /**
     * Every message the console has received so far, in order.
     */
    private List<String> console() {
        return server.getConsoleSender().getReceivedMessages();
    }

    @Test
    void giveGem() {
        run("/givegem alice fire 3", "/givegem alice ice");
        ItemStack fire = alice.getInventory().getItem(0);
        assertEquals("§cFire Gem §7(Level 3)", fire.getItemMeta().getDisplayName());
        assertTrue(fire.getItemMeta().getLore().containsAll(List.of("§7Level: §a3", "§7Cooldown Reduction: §a30%")));
        // With no level given, the ice gem is level 1, and it lands in slot 1 because the fire gem
        // took slot 0. toString is compared with the display name.
        assertEquals("§bIce Gem §7(Level 1)", alice.getInventory().getItem(1).toString());
        // Alice gets the receiver message because the console gave her the gem, not alice herself.
        assertEquals("§aYou received a level 3 §cFire Gem§a.", alice.getReceivedMessages().get(0));
    }

    @Test
    void giveGadget() {
        run("/givegadget alice fire");
        assertEquals("§cFire Gadget", alice.getInventory().getItem(0).toString());
        assertEquals("§aGave alice a §cFire Gadget§a.", console().get(0));
    }

    @Test
    void gemRecipes() {
        run("alice /gemrecipes");
        assertEquals("§6Gem Recipes", alice.getOpenInventory().getTitle());
        run("alice /gemrecipes gadgets");
        assertEquals("§6Gem Recipes | Gadgets", alice.getOpenInventory().getTitle());
        run("/gemrecipes");
        assertEquals("§cOnly players can open the recipe menu.", console().get(0));
    }

    @Test
    void gemPluginUsage() {
        run("/gemplugin", "/gemplugin load");
        assertEquals(List.of("§cUsage: /gemplugin reload", "§cUsage: /gemplugin reload"), console());
    }

    @Test
    void gemHelp() {
        run("alice /gem", "alice /gem help");
        List<String> shown = alice.getReceivedMessages();
        // Both commands print the same lines, so the first half of the received messages equals
        // the second half.
        assertEquals(shown.subList(0, shown.size() / 2), shown.subList(shown.size() / 2, shown.size()));
        assertTrue(shown.contains("§e/givegem <player> <gem> [level] §7- Give a gem (level 1-5)"));
        assertTrue(shown.contains("§eShift-right-click §7- Use the gadget bound to the gem"));
    }

    @Test
    void gemUnbind() {
        // The gadget is bound to the gem that holdGem returns, which is the item in alice's main
        // hand.
        plugin.getGemManager().bindGadget(holdGem(alice, "fire", 1), GadgetType.FIRE);
        run("alice /gem unbind");
        assertEquals("§cFire Gem §7(Level 1)", alice.getInventory().getItem(0).toString());
        // The gem keeps its plain name, and the returned gadget fills the next free slot.
        assertEquals("§cFire Gadget", alice.getInventory().getItem(1).toString());
        assertEquals("§a§cFire Gadget §aunbound and returned to you.", lastMessage(alice));
    }

    @Test
    void gemTabCompletion() {
        assertEquals(List.of("unbind"), server.tabComplete(alice, "gem u"));
        assertEquals(List.of("help", "unbind"), server.tabComplete(alice, "gem "));
    }

    @Test
    void errorPaths() {
        // Each pair is a command and the message it must produce. The permission cases show alice
        // may not run the give or reload commands.
        String[][] cases = {
                {"/givegem carol fire", "§cPlayer not found: carol"},
                {"/givegem alice ruby", "§cUnknown gem: ruby. Valid gems: fire, ice, lava, sand, iron, lightning, strength, healing, air, water, shadow, speed, pain, mining, ender, gluttony"},
                {"/givegem alice fire 0", "§cLevel must be a number from 1 to 5."},
                {"/givegem alice fire 6", "§cLevel must be a number from 1 to 5."},
                {"/givegem alice fire x", "§cLevel must be a number from 1 to 5."},
                {"/givegadget alice ruby", "§cUnknown gadget: ruby. Valid gadgets: fire, ice, lava, sand, iron, lightning, strength, healing, air, water, shadow, speed, pain, mining, ender, gluttony, nether, aqua, echo, dash, pvp, wealth"},
                {"alice /givegem alice fire", "§cYou do not have permission to use this command."},
                {"alice /givegadget alice fire", "§cYou do not have permission to use this command."},
                {"alice /gemplugin reload", "§cYou do not have permission to use this command."},
                {"alice /gem unbind", "§cHold a gem in your main hand to unbind its gadget."},
        };
        for (String[] c : cases) {
            run(c[0]);
            // The command is passed as the assertion message, so a failure names the case that
            // broke.
            assertEquals(c[1], c[0].startsWith("/") ? console().get(console().size() - 1) : lastMessage(alice), c[0]);
        }
        // None of the failing commands handed alice an item.
        assertTrue(Arrays.stream(alice.getInventory().getContents()).allMatch(Objects::isNull));
        holdGem(alice, "fire", 1);
        run("alice /gem unbind");
        assertEquals("§cThis gem has no gadget bound to it.", lastMessage(alice));
        // The failed unbind leaves the gem unchanged in slot 0.
        assertEquals("§cFire Gem §7(Level 1)", alice.getInventory().getItem(0).toString());
    }
}
