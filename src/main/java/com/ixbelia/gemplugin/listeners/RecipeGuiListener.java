/*
 * Recipe menus are recognised by their window title. Every click inside one is cancelled, and the
 * clicked item's action tag chooses which menu opens next or closes the window.
 */
package com.ixbelia.gemplugin.listeners;

import com.ixbelia.gemplugin.GemPlugin;
import com.ixbelia.gemplugin.managers.RecipeGuiManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Recipe menus are read-only; a click on a tagged button navigates by its action tag.
 */
public class RecipeGuiListener implements Listener {
    private final RecipeGuiManager recipeGuiManager = GemPlugin.getInstance().getRecipeGuiManager();

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        if (!recipeGuiManager.isRecipeMenu(event.getView().getTitle())) return;

        // Cancelled before the action lookup, so untagged items such as ingredients cannot be
        // taken, and clicks in the player's own half of the view are blocked too.
        event.setCancelled(true);
        Player player = (Player) event.getWhoClicked();
        ItemStack item = event.getCurrentItem();
        String action = recipeGuiManager.getAction(item);
        if (action == null) return;

        // A tag outside these four cases does nothing beyond the cancel.
        switch (action) {
            case "open_recipe" -> recipeGuiManager.openRecipe(player, recipeGuiManager.getCategory(item),
                    recipeGuiManager.getRecipeId(item));
            case "open_category" -> recipeGuiManager.openCategory(player, recipeGuiManager.getCategory(item));
            case "open_main" -> recipeGuiManager.openMainMenu(player);
            case "close" -> player.closeInventory();
        }
    }
}
