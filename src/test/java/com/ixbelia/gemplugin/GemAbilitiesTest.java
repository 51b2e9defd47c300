/*
 * Checks gem abilities fired by clicks on a gem held with holdGem: which click kind runs which
 * ability, the use permission, target range, the nodoublegemuser rule, cooldowns that shorten with
 * level, and that chain lightning with no target starts no cooldown.
 */
package com.ixbelia.gemplugin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.attribute.Attribute;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class GemAbilitiesTest extends ServerTest {

    @Test
    void eachClickKindRunsItsAbility() {
        holdGem(alice, "fire", 1);
        run("alice shift-right");
        assertTrue(alice.hasPotionEffect(PotionEffectType.FIRE_RESISTANCE));
        assertEquals("§cYou are immune to fire!", lastMessage(alice));
        holdGem(alice, "strength", 1);
        run("alice left");
        assertTrue(alice.hasPotionEffect(PotionEffectType.STRENGTH));
        assertEquals("§4You fell stronger!", lastMessage(alice));
        holdGem(alice, "air", 1);
        run("alice right");
        // The right-click air ability launches bob, the other player, to an upward velocity of
        // 4.0.
        assertEquals(4.0, bob.getVelocity().getY());
        assertEquals("§fYou have been launched into the sky!", lastMessage(bob));
    }

    @Test
    void permissionTargetAndSingleUserRules() throws Exception {
        holdGem(alice, "ender", 1);
        // With gemplugin.use denied, the click is ignored silently: no new message arrives and
        // alice stays at x 0.5.
        alice.addAttachment(plugin, "gemplugin.use", false);
        int seen = alice.getReceivedMessages().size();
        run("alice left");
        assertEquals(seen, alice.getReceivedMessages().size());
        assertEquals(0.5, alice.getLocation().getX());

        alice.addAttachment(plugin, "gemplugin.use", true);
        run("bob move 100 64 100", "alice left");
        assertEquals("§cNo players nearby to teleport to!", lastMessage(alice));
        run("bob move 3.5 64 0.5", "alice left");
        assertEquals("§0Teleported to bob!", lastMessage(alice));
        assertEquals(3.5, alice.getLocation().getX());

        // Only bob is given a fire gem and he never uses it, yet with nodoublegemuser set alice's
        // fire gem is refused.
        Files.writeString(new File(plugin.getDataFolder(), "config.yml").toPath(), "nodoublegemuser: true\n");
        run("/gemplugin reload", "/givegem bob fire 1");
        holdGem(alice, "fire", 1);
        run("alice shift-right");
        assertEquals("§cAnother player is already attuned to this gem type.", lastMessage(alice));
        assertFalse(alice.hasPotionEffect(PotionEffectType.FIRE_RESISTANCE));
    }

    @Test
    void repeatWithinCooldownIsRefusedAndLevelsShortenIt() {
        holdGem(alice, "fire", 1);
        holdGem(bob, "fire", 3);
        run("alice right", "alice right", "bob right", "bob right");
        // Each pattern allows two adjacent values of seconds, so the check does not depend on how
        // the remaining time rounds; bob's level 3 gem reports a shorter wait than alice's level
        // 1.
        assertTrue(lastMessage(alice).matches("§cAbility on cooldown! 1(49|50) seconds remaining\\."), lastMessage(alice));
        assertTrue(lastMessage(bob).matches("§cAbility on cooldown! 10[45] seconds remaining\\."), lastMessage(bob));
    }

    @Test
    void chainLightningWithoutTargetsStartsNoCooldown() {
        holdGem(alice, "lightning", 1);
        // Neither use finds a target with bob at 100 64 100, and no message mentions a cooldown or
        // a summon.
        run("bob move 100 64 100", "alice shift-right", "alice shift-right");
        assertEquals("§cNo targets found for chain lightning.", lastMessage(alice));
        assertFalse(alice.getReceivedMessages().stream().anyMatch(m -> m.contains("cooldown") || m.contains("chain of lightning")));

        // The expected 31 points of damage, 100 down to 69, exceed the 20 health bob starts with;
        // the damage lands one tick after the summon message.
        bob.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(100);
        bob.setHealth(100);
        run("bob move 3.5 64 0.5", "alice shift-right");
        assertEquals("§dA chain of lightning gets summoned", lastMessage(alice));
        server.tick(1);
        assertEquals(69.0, bob.getHealth());
        run("alice shift-right");
        assertTrue(lastMessage(alice).startsWith("§cAbility on cooldown!"));
    }
}
