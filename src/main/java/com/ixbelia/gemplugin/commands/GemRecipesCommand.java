package com.ixbelia.gemplugin.commands;

import com.ixbelia.gemplugin.GemPlugin;
import com.ixbelia.gemplugin.managers.RecipeGuiManager;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /gemrecipes [gems|gadgets|upgrading]: opens the main recipe menu, or the named category.
 */
public class GemRecipesCommand implements CommandExecutor {
    private final RecipeGuiManager recipeGuiManager = GemPlugin.getInstance().getRecipeGuiManager();

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("§cOnly players can open the recipe menu.");
            return true;
        }

        Player player = (Player) sender;
        if (args.length == 0) {
            recipeGuiManager.openMainMenu(player);
        } else {
            // An unknown category falls back to the main menu inside openCategory.
            recipeGuiManager.openCategory(player, args[0]);
        }
        return true;
    }
}
