/*
 * Exercises gem abilities in combat on a simulated server. Players are driven by scripted clicks,
 * moves and hits, then their positions, health and chat messages are checked.
 */
package com.ixbelia.gemplugin;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class CombatTest extends ServerTest {

    @Test
    void strengthCircleKeepsOthersOutForItsDuration() {
        holdGem(alice, "strength", 1);
        // Bob may stand at x 10.5, but his move to 4.5 is refused and leaves him at 10.5. Alice,
        // the caster, later walks into her own circle freely.
        run("alice right", "bob move 10.5 64 0.5", "bob move 4.5 64 0.5");
        assertEquals(10.5, bob.getLocation().getX());
        assertEquals("§4You cannot enter alice's protective circle!", lastMessage(bob));
        run("alice move 10.5 64 10.5", "alice move 1.5 64 0.5");
        assertEquals(1.5, alice.getLocation().getX());
        // After 201 ticks the test expects the circle to be gone, so the same move by bob goes
        // through.
        server.tick(201);
        run("bob move 4.5 64 0.5");
        assertEquals(4.5, bob.getLocation().getX());
    }

    @Test
    void healingImmunityCancelsEveryDamage() {
        holdGem(alice, "healing", 1);
        run("alice right");
        // Direct damage, a hit from bob and a fall are each blocked, which leaves full health and
        // three immunity messages.
        alice.damage(5);
        run("bob hit alice", "alice fall 10");
        assertEquals(20.0, alice.getHealth());
        assertEquals(3, alice.getReceivedMessages().stream().filter("§aDamage blocked by immunity!"::equals).count());
    }

    @Test
    void painFangsHitEachPlayerOncePerCast() {
        holdGem(alice, "pain", 1);
        run("bob move 0.5 64 2.5", "alice shift-right");
        server.tick(30);
        // Bob loses 20 / 3, about 6.67 health, exactly once across the 30 ticks, which shows each
        // player is hit only once per cast. Amplifier 4 is Slowness V.
        assertEquals(20 - 20 / 3.0, bob.getHealth(), 1e-9);
        PotionEffect slowness = bob.getActivePotionEffects().stream()
                .filter(e -> e.getType() == PotionEffectType.SLOWNESS).findFirst().orElseThrow();
        assertEquals(4, slowness.getAmplifier());
    }

    @Test
    void enderFireballStunsHitAndNearbyPlayersOnce() {
        // At y 65 both float within 1.5 blocks of the hit, which is at eye height.
        Player carol = server.join("carol", new Location(alice.getWorld(), 3.5, 65, 1.5));
        holdGem(alice, "ender", 1);
        run("bob move 3.5 65 0.5", "alice move -3.5 64 0.5 -90", "alice right");
        // Ticks one at a time, at most 20, until bob's first message arrives.
        for (int i = 0; i < 20 && bob.getReceivedMessages().isEmpty(); i++) server.tick();
        String trapped = "§5You are trapped in dragon breath!";
        assertEquals(trapped, lastMessage(bob));
        assertEquals(trapped, lastMessage(carol));
        server.tick(40);
        // Forty ticks later each player still has only one trapped message, so the stun is not
        // applied a second time.
        assertEquals(1, bob.getReceivedMessages().stream().filter(trapped::equals).count());
        assertEquals(1, carol.getReceivedMessages().stream().filter(trapped::equals).count());
        // While stunned, bob's head turn to yaw 90 goes through but his move and carol's move to x
        // 8.5 are held; alice, who fired, moves freely.
        run("bob move 3.5 65 0.5 90", "bob move 8.5 64 0.5", "carol move 8.5 64 0.5", "alice move 5.5 64 5.5");
        assertEquals(3.5, bob.getLocation().getX());
        assertEquals(90, bob.getLocation().getYaw());
        assertEquals(3.5, carol.getLocation().getX());
        assertEquals(5.5, alice.getLocation().getX());
    }

    @Test
    void enderFireballCloudSparesItsShooter() {
        holdGem(alice, "ender", 1);
        run("alice move 0.5 64 0.5 -90", "alice right");
        server.tick(40);
        assertEquals("§5You are trapped in dragon breath!", lastMessage(bob));
        assertFalse(alice.getReceivedMessages().contains("§5You are trapped in dragon breath!"));
    }
}
