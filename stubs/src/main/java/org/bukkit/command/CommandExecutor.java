// Stand-in for the Minecraft server API: only what GemPlugin, its tests and the start call.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
