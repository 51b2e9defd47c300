/*
 * Checks what booting does: config.yml is saved to the data folder, plugin-keyed recipes are
 * registered, and /gemplugin reload applies a new level step. It also checks that turning off the
 * dogadgets and dogemupgrading toggles and rebooting leaves out the gadget recipes and the gadget
 * menu.
 */
package com.ixbelia.gemplugin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.bukkit.NamespacedKey;
import org.junit.jupiter.api.Test;

import com.ixbelia.gemplugin.enums.GemType;

import standin.Start;

class StartTest extends ServerTest {
    private boolean registered(String key) {
        return server.getRecipe(new NamespacedKey(plugin, key)) != null;
    }

    @Test
    void enableSavesConfigAndRegistersRecipes() {
        assertTrue(new File(plugin.getDataFolder(), "config.yml").isFile());
        assertTrue(registered("gem_core_recipe"));
        assertTrue(registered("gadget_core_recipe"));
        // Each GemType needs both a gem and a gadget recipe, keyed by its lower-case enum name.
        for (GemType type : GemType.values()) {
            String name = type.name().toLowerCase();
            assertTrue(registered(name + "_gem_recipe"), name);
            assertTrue(registered(name + "_gadget_recipe"), name);
        }
    }

    @Test
    void togglesOffLeaveOutGadgetsAndUpgrading() throws Exception {
        List<String> logged = new ArrayList<>();
        Handler handler = new Handler() {
            public void publish(LogRecord record) { logged.add(record.getMessage()); }
            public void flush() {}
            public void close() {}
        };
        plugin.getLogger().addHandler(handler);
        // The config is written before the disable so that the fresh boot reads it; the handler is
        // expected to catch exactly the disable line and the new enable line.
        Files.writeString(new File(pluginsFolder, "GemPlugin/config.yml").toPath(),
                "dogadgets: false\ndogemupgrading: false\n");
        server.disablePlugins();
        server = Start.boot(pluginsFolder, "alice", "bob");
        plugin = GemPlugin.getInstance();
        alice = server.getPlayerExact("alice");
        plugin.getLogger().removeHandler(handler);
        assertEquals(List.of("GemPlugin has been disabled!", "GemPlugin has been enabled!"), logged);

        assertTrue(registered("fire_gem_recipe"));
        assertFalse(registered("gadget_core_recipe"));
        assertFalse(registered("fire_gadget_recipe"));
        // With gadgets off, right-clicking the gadget in slot 1 opens no binding menu.
        run("/givegem alice fire 1", "/givegadget alice fire", "alice hold 1", "alice right");
        assertNull(alice.getOpenInventory());
        run("alice craft netherite_ingot emerald_block netherite_ingot emerald_block #0 emerald_block netherite_ingot emerald_block netherite_ingot",
                "alice take");
        assertNull(alice.getInventory().getItem(0));
    }

    @Test
    void reloadAppliesNewLevelStep() throws Exception {
        Files.writeString(new File(plugin.getDataFolder(), "config.yml").toPath(), "gem:\n  gemlevelsteppercent: 20.0\n");
        run("/gemplugin reload", "/givegem alice fire 2");
        // get(0) expects the reload confirmation to be the first line the console received.
        assertEquals("§aGemPlugin config reloaded.", server.getConsoleSender().getReceivedMessages().get(0));
        // A level 2 gem given after the reload shows the new 20% step.
        assertTrue(alice.getInventory().getItem(0).getItemMeta().getLore().contains("§7Cooldown Reduction: §a20%"));
    }
}
