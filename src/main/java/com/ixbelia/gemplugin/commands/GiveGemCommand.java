/*
 * Creates a gem of the named type at a chosen level and puts it into an online player's inventory.
 * The arguments are checked in order: count, player, gem type, then level. It stops at the first
 * failure with a message to the sender. Extra arguments after the level are ignored.
 */
package com.ixbelia.gemplugin.commands;

import com.ixbelia.gemplugin.GemPlugin;
import com.ixbelia.gemplugin.enums.GemType;
import com.ixbelia.gemplugin.managers.GemManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /givegem <player> <gem> [level]: the gem name is matched ignoring case, the level is 1-5 and
 * defaults to 1.
 */
public class GiveGemCommand implements CommandExecutor {
    private final GemManager gemManager = GemPlugin.getInstance().getGemManager();

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length < 2) {
            sender.sendMessage("§cUsage: /givegem <player> <gem> [level]");
            return true;
        }

        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null) {
            sender.sendMessage("§cPlayer not found: " + args[0]);
            return true;
        }

        GemType gemType = null;
        List<String> names = new ArrayList<>();
        // Matching and collecting happen in one pass. The names are listed in enum declaration
        // order, which is the order shown in the unknown-gem message.
        for (GemType type : GemType.values()) {
            if (type.name().equalsIgnoreCase(args[1])) gemType = type;
            names.add(type.name().toLowerCase(Locale.ROOT));
        }
        if (gemType == null) {
            sender.sendMessage("§cUnknown gem: " + args[1] + ". Valid gems: " + String.join(", ", names));
            return true;
        }

        // Without a third argument the default of 1 is used and the range check below is skipped.
        int level = 1;
        if (args.length > 2) {
            try {
                level = Integer.parseInt(args[2]);
            } catch (NumberFormatException e) {
                // A non-number becomes 0, so the range check rejects it with the same message;
                // "x", "0" and "6" all end there.
                level = 0;
            }
            if (level < 1 || level > 5) {
                sender.sendMessage("§cLevel must be a number from 1 to 5.");
                return true;
            }
        }

        target.getInventory().addItem(gemManager.createGem(gemType, level));
        sender.sendMessage("§aGave " + target.getName() + " a level " + level + " " + gemType.getFormattedName() + "§a.");
        if (!target.equals(sender)) {
            target.sendMessage("§aYou received a level " + level + " " + gemType.getFormattedName() + "§a.");
        }
        return true;
    }
}
