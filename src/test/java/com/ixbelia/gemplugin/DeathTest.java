/*
 * Checks what a dying player drops, and when kept gems come back, under both dropgemondeath
 * settings.
 */
package com.ixbelia.gemplugin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.junit.jupiter.api.Test;

class DeathTest extends ServerTest {
    /**
     * Runs at MONITOR priority, so it records the drop list after other listeners have changed it.
     */
    public static class Drops implements Listener {
        List<String> names;

        @EventHandler(priority = EventPriority.MONITOR)
        public void onDeath(PlayerDeathEvent event) {
            names = event.getDrops().stream().map(Object::toString).toList();
        }
    }

    private List<String> die() {
        Drops drops = new Drops();
        server.getPluginManager().registerEvents(drops, plugin);
        run("/givegem alice fire 1", "/givegadget alice fire");
        // 100 damage kills alice from full health, so the death event has fired before die
        // returns.
        alice.damage(100);
        return drops.names;
    }

    @Test
    void withoutDropGemOnDeathGemsComeBackATickAfterRespawn() throws Exception {
        // The config file is written and then reloaded through the command, which turns gem drops
        // off.
        Files.writeString(new File(plugin.getDataFolder(), "config.yml").toPath(), "dropgemondeath: false\n");
        run("/gemplugin reload");
        assertEquals(List.of("§cFire Gadget"), die());
        server.tick(20);
        run("alice respawn");
        // Right after respawn, slot 0 is still empty; the gem returns only one tick later.
        assertNull(alice.getInventory().getItem(0));
        server.tick();
        assertTrue(plugin.getGemManager().isGem(alice.getInventory().getItem(0)));
        assertEquals("§aYour gems have been returned!", lastMessage(alice));
    }

    @Test
    void withDropGemOnDeathGemsDrop() {
        // With no config written here, both the gem and the gadget drop.
        assertEquals(List.of("§cFire Gem §7(Level 1)", "§cFire Gadget"), die());
        server.tick();
        assertNull(alice.getInventory().getItem(0));
    }
}
