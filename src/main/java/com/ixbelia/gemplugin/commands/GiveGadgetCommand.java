/*
 * Gives a newly created gadget item to an online player and reports this to the sender. The
 * receiver is told too when someone else gave it. Arguments beyond the second are ignored.
 */
package com.ixbelia.gemplugin.commands;

import com.ixbelia.gemplugin.GemPlugin;
import com.ixbelia.gemplugin.enums.GadgetType;
import com.ixbelia.gemplugin.managers.GadgetManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /givegadget <player> <gadget>: the gadget name is matched ignoring case.
 */
public class GiveGadgetCommand implements CommandExecutor {
    private final GadgetManager gadgetManager = GemPlugin.getInstance().getGadgetManager();

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length < 2) {
            sender.sendMessage("§cUsage: /givegadget <player> <gadget>");
            return true;
        }

        // getPlayerExact matches only the full name of an online player, never a prefix, and
        // returns null otherwise.
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null) {
            sender.sendMessage("§cPlayer not found: " + args[0]);
            return true;
        }

        GadgetType gadgetType = null;
        List<String> names = new ArrayList<>();
        // The loop never breaks early, because the same pass also collects every lowercase name
        // for the error message.
        for (GadgetType type : GadgetType.values()) {
            if (type.name().equalsIgnoreCase(args[1])) gadgetType = type;
            names.add(type.name().toLowerCase(Locale.ROOT));
        }
        if (gadgetType == null) {
            sender.sendMessage("§cUnknown gadget: " + args[1] + ". Valid gadgets: " + String.join(", ", names));
            return true;
        }

        target.getInventory().addItem(gadgetManager.createGadget(gadgetType));
        String gadgetName = gadgetManager.getGadgetName(gadgetType);
        sender.sendMessage("§aGave " + target.getName() + " a " + gadgetName + "§a.");
        // The second message is skipped when a player gives to themselves; the console sender
        // never equals a player.
        if (!target.equals(sender)) {
            target.sendMessage("§aYou received a " + gadgetName + "§a.");
        }
        return true;
    }
}
