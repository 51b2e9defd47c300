package com.ixbelia.gemplugin.commands;

import com.ixbelia.gemplugin.GemPlugin;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * /gemplugin reload. This is built before the managers exist, so it holds only the plugin.
 */
public class PluginReloadCommand implements CommandExecutor {
    private final GemPlugin plugin = GemPlugin.getInstance();

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0 || !args[0].equalsIgnoreCase("reload")) {
            sender.sendMessage("§cUsage: /gemplugin reload");
            return true;
        }

        plugin.reloadConfig();
        sender.sendMessage("§aGemPlugin config reloaded.");
        return true;
    }
}
