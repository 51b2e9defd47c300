/*
 * Turns a right-click with a gadget, in the air or on a block, into opening that gadget's binding
 * menu. Every other action or item is left alone.
 */
package com.ixbelia.gemplugin.listeners;

import com.ixbelia.gemplugin.GemPlugin;
import com.ixbelia.gemplugin.managers.GadgetManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Right-clicking a gadget opens the menu for binding it into a gem.
 */
public class GadgetListener implements Listener {
    private final GadgetManager gadgetManager = GemPlugin.getInstance().getGadgetManager();

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Action action = event.getAction();
        if (action != Action.RIGHT_CLICK_AIR && action != Action.RIGHT_CLICK_BLOCK) return;

        ItemStack item = event.getItem();
        if (!gadgetManager.isGadget(item)) return;

        // Cancelled so that the held item's normal right-click use or block interaction does not
        // also happen.
        event.setCancelled(true);
        Player player = event.getPlayer();
        // The current hotbar slot index is handed to the menu builder together with the item.
        player.openInventory(gadgetManager.createBindingMenu(player, item, player.getInventory().getHeldItemSlot()));
    }
}
