// Stand-in for the Minecraft server API: only what GemPlugin, its tests and the start call.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

/** A command that plugin.yml declares, with its permission and usage line. */
public class PluginCommand extends Command {
    private final String permission;
    private final String usage;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, String permission, String usage) {
        super(name);
        this.permission = permission;
        this.usage = usage;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    /** Checks the permission, runs the executor, and shows the usage when it returns false. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (permission != null && !sender.hasPermission(permission)) {
            sender.sendMessage("§cYou do not have permission to use this command.");
            return true;
        }
        if (executor == null || !executor.onCommand(sender, this, label, args)) {
            if (usage != null) sender.sendMessage(usage.replace("<command>", label));
            return false;
        }
        return true;
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        if (completer == null || (permission != null && !sender.hasPermission(permission))) return new ArrayList<>();
        return completer.onTabComplete(sender, this, alias, args);
    }
}
