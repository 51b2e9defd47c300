/*
 * Exercises each gadget type on the server that ServerTest boots. use binds the gadget straight
 * onto a newly given level 1 fire gem and fires it with shift-right. Each test then checks
 * messages, effects, velocity, position or blocks, ticking the clock where an effect runs out. The
 * first two tests instead bind through the menu that right-clicking a held gadget opens.
 */
package com.ixbelia.gemplugin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

import com.ixbelia.gemplugin.enums.GadgetType;

class GadgetTest extends ServerTest {
    private void use(Player player, GadgetType gadget) {
        plugin.getGemManager().bindGadget(holdGem(player, "fire", 1), gadget);
        run(player.getName() + " shift-right");
    }

    private boolean bound(ItemStack gem) {
        return plugin.getGemManager().hasBoundGadget(gem);
    }

    @Test
    void clickingAGemInTheMenuBindsTheGadget() {
        // The two /givegadget lines are expected to stack in slot 0, with the gem in slot 1; the
        // amount of 1 checked after the click shows that binding used up just one gadget.
        run("/givegadget alice fire", "/givegadget alice fire", "/givegem alice strength 1", "alice hold 0", "alice right");
        ItemStack listed = alice.getOpenInventory().getTopInventory().getItem(0);
        ItemStack gem = alice.getInventory().getItem(1);
        // The menu lists a separate item, so it is matched to the inventory gem by gem id, not by
        // identity.
        assertEquals(plugin.getGemManager().getGemId(gem), plugin.getGemManager().getGemId(listed));
        run("alice click 0");
        assertEquals("§aGadget bound to your gem!", lastMessage(alice));
        assertTrue(gem.getItemMeta().getDisplayName().contains("§6Bound"));
        assertTrue(gem.getItemMeta().getLore().contains("§6Bound Gadget: §fFire Gadget"));
        assertEquals(1, alice.getInventory().getItem(0).getAmount());
        assertNull(alice.getOpenInventory());
    }

    @Test
    void closingMovingOrABoundGemBindsNothing() {
        run("/givegadget alice fire", "/givegem alice strength 1", "alice hold 0", "alice right");
        ItemStack gem = alice.getInventory().getItem(1);
        // The view is kept so that a click can still be fired at it once the menu is closed, and
        // that late click must bind nothing.
        InventoryView stale = alice.getOpenInventory();
        run("alice close");
        server.getPluginManager().callEvent(new InventoryClickEvent(stale, 0));
        assertFalse(bound(gem));
        PlayerInventory inventory = alice.getInventory();
        run("alice right");
        // Moving the gadget out of the held slot 0 before clicking leaves no gadget in hand, so
        // nothing is bound and the menu closes.
        inventory.setItem(5, inventory.getItem(0));
        inventory.setItem(0, null);
        run("alice click 0");
        assertFalse(bound(gem));
        assertNull(alice.getOpenInventory());
        run("alice hold 5", "alice right");
        plugin.getGemManager().bindGadget(gem, GadgetType.ICE);
        run("alice click 0");
        assertEquals("§cThat gem already has a gadget bound to it.", lastMessage(alice));
        assertEquals(GadgetType.ICE, plugin.getGemManager().getBoundGadgetType(gem));
        run("alice close", "alice right");
        assertNull(alice.getOpenInventory().getTopInventory().getItem(0));
    }

    @Test
    void shiftRightClickRunsTheGadgetOnItsOwnCooldown() {
        use(alice, GadgetType.FIRE);
        assertEquals("§cYour next hit will suppress fire resistance for 5 minutes.", lastMessage(alice));
        // The second use is refused by the gadget's cooldown, yet shift-left still runs the gem's
        // fire-immunity ability, so the two cooldowns are separate.
        run("alice shift-right");
        assertTrue(lastMessage(alice).startsWith("§cGadget on cooldown! "));
        run("alice shift-left");
        assertEquals("§cYou are immune to fire!", lastMessage(alice));
    }

    @Test
    void aGadgetWithNoTargetFailsWithoutCooldown() {
        // Bob at x 30 is 29.5 blocks from alice at 0.5, outside the 20-block range; the failed use
        // starts no cooldown, so the retry with bob 3 blocks away stuns him.
        run("bob move 30 64 0.5");
        use(alice, GadgetType.LIGHTNING);
        assertEquals("§cNo player found within 20 blocks.", lastMessage(alice));
        run("bob move 3.5 64 0.5", "alice shift-right");
        assertEquals("§dYou stunned bob for 5 seconds.", lastMessage(alice));
    }

    @Test
    void fireHitStripsAndBlocksFireResistance() {
        bob.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, 600, 0));
        use(alice, GadgetType.FIRE);
        run("alice hit bob");
        assertFalse(bob.hasPotionEffect(PotionEffectType.FIRE_RESISTANCE));
        assertFalse(bob.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, 600, 0)));
    }

    @Test
    void lightningStunHoldsTheTargetButNotItsHead() {
        use(alice, GadgetType.LIGHTNING);
        // Bob's move to x 6.5 is held back at 3.5, while the yaw of 90 he asked for is kept.
        run("bob move 6.5 64 0.5 90 0");
        assertEquals(3.5, bob.getLocation().getX());
        assertEquals(90, bob.getLocation().getYaw());
    }

    @Test
    void airGivesOneBoostPerLanding() {
        use(alice, GadgetType.AIR);
        // At y 70 the flight toggle gives one upward boost of 1.0 and does not start flight; a
        // second toggle before landing gives none, and standing at y 64 again recharges it.
        run("alice move 0.5 70 0.5", "alice fly");
        assertFalse(alice.isFlying());
        assertEquals(1.0, alice.getVelocity().getY());
        alice.setVelocity(new Vector());
        run("alice fly");
        assertEquals(0, alice.getVelocity().getY());
        run("alice move 0.5 64 0.5", "alice move 0.5 70 0.5", "alice fly");
        assertEquals(1.0, alice.getVelocity().getY());
    }

    @Test
    void miningBreaksAtOnce() {
        World world = alice.getWorld();
        // Without the gadget the stone still stands right after the break starts and is air 30
        // ticks later; with MINING it is air at once.
        run("alice break 0 63 2");
        assertEquals(Material.STONE, world.getBlockAt(0, 63, 2).getType());
        server.tick(30);
        assertEquals(Material.AIR, world.getBlockAt(0, 63, 2).getType());
        use(alice, GadgetType.MINING);
        run("alice break 0 63 3");
        assertEquals(Material.AIR, world.getBlockAt(0, 63, 3).getType());
    }

    @Test
    void ironTakesNoKnockback() {
        use(alice, GadgetType.IRON);
        run("bob hit alice");
        assertEquals(0, alice.getVelocity().lengthSquared());
    }

    @Test
    void painDoublesTheTargetsKnockback() {
        use(alice, GadgetType.PAIN);
        run("alice hit bob");
        assertEquals(0.8, bob.getVelocity().getY(), 1e-9);
    }

    @Test
    void waterAndSpeedCancelFallDamage() {
        use(alice, GadgetType.WATER);
        use(bob, GadgetType.SPEED);
        run("alice fall 10", "bob fall 10");
        assertEquals(20, alice.getHealth());
        assertEquals(20, bob.getHealth());
    }

    @Test
    void strengthCageHoldsAndIsRestored() {
        use(alice, GadgetType.STRENGTH);
        // Breaking a cage block does not remove it: the cobweb at 2 64 0 is still there after 199
        // ticks and turns to air on tick 200.
        run("alice break 2 64 0");
        server.tick(199);
        assertEquals(Material.COBWEB, alice.getWorld().getBlockAt(2, 64, 0).getType());
        server.tick();
        assertEquals(Material.AIR, alice.getWorld().getBlockAt(2, 64, 0).getType());
    }

    @Test
    void overlappingCagesRestoreTheWorldAndAChestsItems() {
        // Carol stands between alice and bob, and bob's cage, started 100 ticks after alice's,
        // traps her; checks after each cage ends show the chest keeps its one emerald and 4 65 0
        // ends as air.
        server.join("carol", new Location(alice.getWorld(), 3.5, 64, 0.5));
        run("bob move 6.5 64 0.5", "block 4 64 1 chest emerald");
        use(alice, GadgetType.STRENGTH);
        server.tick(100);
        use(bob, GadgetType.STRENGTH);
        assertEquals("§4You trapped carol inside a cobweb cage.", lastMessage(bob));
        server.tick(100);
        Block chest = alice.getWorld().getBlockAt(4, 64, 1);
        assertEquals(Material.CHEST, chest.getType());
        assertEquals("[EMERALD]", Arrays.toString(Arrays.stream(((Container) chest.getState()).getInventory()
                .getContents()).filter(Objects::nonNull).toArray()));
        server.tick(100);
        assertEquals(Material.CHEST, chest.getType());
        assertEquals(Material.AIR, alice.getWorld().getBlockAt(4, 65, 0).getType());
    }

    @Test
    void iceIsRestored() {
        use(alice, GadgetType.ICE);
        // Alice's ice turns the stone at 1 63 1 to blue ice; bob's, laid 100 ticks later from x
        // 2.5, overlaps it, yet 200 ticks on the block is stone again.
        assertEquals(Material.BLUE_ICE, alice.getWorld().getBlockAt(1, 63, 1).getType());
        server.tick(100);
        run("bob move 2.5 64 0.5");
        use(bob, GadgetType.ICE);
        server.tick(200);
        assertEquals(Material.STONE, alice.getWorld().getBlockAt(1, 63, 1).getType());
    }
}
