package com.ixbelia.gemplugin;

import java.io.File;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Start;

/**
 * Boots the stand-in server as the start does, with GemPlugin enabled and alice (at x 0.5) and bob
 * (at x 3.5) online, and runs typed lines as the start runs them.
 */
public abstract class ServerTest {
    @TempDir
    protected File pluginsFolder;
    protected Server server;
    protected GemPlugin plugin;
    protected Player alice;
    protected Player bob;

    @BeforeEach
    void boot() throws Exception {
        server = Start.boot(pluginsFolder, "alice", "bob");
        plugin = GemPlugin.getInstance();
        alice = server.getPlayerExact("alice");
        bob = server.getPlayerExact("bob");
    }

    @AfterEach
    void shutDown() {
        server.disablePlugins();
    }

    protected void run(String... lines) {
        for (String line : lines) Start.run(server, line);
    }

    protected static String lastMessage(Player player) {
        List<String> messages = player.getReceivedMessages();
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** The gem that /givegem gives the player, put in the held slot. */
    protected ItemStack holdGem(Player player, String gem, int level) {
        run("/givegem " + player.getName() + " " + gem + " " + level);
        ItemStack[] contents = player.getInventory().getContents();
        for (int slot = 0; slot < contents.length; slot++) {
            if (plugin.getGemManager().isGem(contents[slot])) {
                player.getInventory().setHeldItemSlot(slot);
            }
        }
        return player.getInventory().getItemInMainHand();
    }
}
