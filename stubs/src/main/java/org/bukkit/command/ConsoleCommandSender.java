// Stand-in for the Minecraft server API: only what GemPlugin, its tests and the start call.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;

/** The server console: it holds every permission, and what it is told is kept and echoed. */
public class ConsoleCommandSender implements CommandSender {
    private final Server server;
    private final List<String> received = new ArrayList<>();

    public ConsoleCommandSender(Server server) {
        this.server = server;
    }

    @Override
    public void sendMessage(String message) {
        received.add(message);
        server.echo("[console] " + message);
    }

    public List<String> getReceivedMessages() {
        return received;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }
}
