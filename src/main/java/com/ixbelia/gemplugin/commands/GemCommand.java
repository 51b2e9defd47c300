/*
 * Handles /gem. If the first argument is "unbind" in any case, the gadget comes out of the gem in
 * the sender's main hand and goes back to them as a separate item; any other input prints the
 * fixed help lines. Tab completion offers only the first argument. Both managers are looked up
 * once, when this object is built, so it has to be created after the plugin's managers exist.
 */
package com.ixbelia.gemplugin.commands;

import com.ixbelia.gemplugin.GemPlugin;
import com.ixbelia.gemplugin.enums.GadgetType;
import com.ixbelia.gemplugin.managers.GadgetManager;
import com.ixbelia.gemplugin.managers.GemManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * /gem [help|unbind]. Any other word, or none, shows the help.
 */
public class GemCommand implements CommandExecutor, TabCompleter {
    /**
     * These are lowercase so they can be compared directly with the lowercased prefix in
     * onTabComplete.
     */
    private static final String[] SUBCOMMANDS = {"help", "unbind"};
    private static final String[] HELP = {
            "§6--- GemPlugin ---",
            "§e/gem help §7- Show this help",
            "§e/gem unbind §7- Take the gadget out of the gem in your main hand",
            "§e/givegem <player> <gem> [level] §7- Give a gem (level 1-5)",
            "§e/givegadget <player> <gadget> §7- Give a gadget",
            "§e/gemrecipes [gems|gadgets|upgrading] §7- Open the recipe menu",
            "§e/gemplugin reload §7- Reload the config",
            "§6--- Gem controls ---",
            "§eLeft-click §7- Left-click ability",
            "§eRight-click §7- Right-click ability",
            "§eShift-click §7- Shift ability (shift-left-click when a gadget is bound)",
            "§eShift-right-click §7- Use the gadget bound to the gem",
            "§eRight-click a gadget §7- Bind it to one of your gems"
    };

    private final GemManager gemManager = GemPlugin.getInstance().getGemManager();
    private final GadgetManager gadgetManager = GemPlugin.getInstance().getGadgetManager();

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only args[0] is read, so "/gem UNBIND extra" still unbinds, while "help", an unknown
        // word or no argument all fall to the help.
        if (args.length > 0 && args[0].equalsIgnoreCase("unbind")) {
            unbind(sender);
        } else {
            for (String line : HELP) {
                sender.sendMessage(line);
            }
        }
        // Always true, so Bukkit never prints the plugin.yml usage text for this command.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        // Only the first argument completes. For later ones the list stays empty rather than null,
        // so no player names are offered either. An empty prefix matches both words: "gem " gives
        // help and unbind, while "gem u" gives only unbind.
        if (args.length == 1) {
            String typed = args[0].toLowerCase(Locale.ROOT);
            for (String subcommand : SUBCOMMANDS) {
                if (subcommand.startsWith(typed)) completions.add(subcommand);
            }
        }
        return completions;
    }

    private void unbind(CommandSender sender) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("§cOnly players can unbind a gadget.");
            return;
        }

        Player player = (Player) sender;
        ItemStack item = player.getInventory().getItemInMainHand();
        if (!gemManager.isGem(item)) {
            player.sendMessage("§cHold a gem in your main hand to unbind its gadget.");
            return;
        }
        // Checked first so an unbound gem is left untouched.
        if (!gemManager.hasBoundGadget(item)) {
            player.sendMessage("§cThis gem has no gadget bound to it.");
            return;
        }

        // Returns the type that was bound, which is rebuilt below as a fresh gadget item; the
        // earlier hasBoundGadget check guarantees there is one.
        GadgetType gadgetType = gemManager.clearBoundGadget(item);
        // clearBoundGadget changed the item's meta; setting it back makes the change stick.
        player.getInventory().setItemInMainHand(item);
        player.getInventory().addItem(gadgetManager.createGadget(gadgetType));
        // The gadget name carries its own colour code, so a fire gadget reads "§a§cFire Gadget
        // §aunbound and returned to you."
        player.sendMessage("§a" + gadgetManager.getGadgetName(gadgetType) + " §aunbound and returned to you.");
    }
}
