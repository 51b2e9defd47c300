// Stand-in for the Minecraft server API: only what GemPlugin, its tests and the start call.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    String getName();

    boolean hasPermission(String permission);
}
