/*
 * Runs the menu in which a player picks a gem to bind a pending gadget to. The gadget's inventory
 * slot comes from GadgetManager's pending binding for that player. A click on a gem finds the
 * matching gem by id in the player's inventory, binds the gadget, consumes one gadget and clears
 * the pending state. Closing the menu also clears it, and every click in the menu is cancelled so
 * items cannot be moved.
 */
package com.ixbelia.gemplugin.listeners;

import com.ixbelia.gemplugin.GemPlugin;
import com.ixbelia.gemplugin.managers.GadgetManager;
import com.ixbelia.gemplugin.managers.GemManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.ItemStack;

public class GadgetBindingMenuListener implements Listener {
    private final GadgetManager gadgetManager = GemPlugin.getInstance().getGadgetManager();
    private final GemManager gemManager = GemPlugin.getInstance().getGemManager();

    @EventHandler(ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        if (!gadgetManager.isBindingMenu(event.getView().getTitle())) return;

        // Cancelled before any other check, so even clicks that are ignored below cannot move
        // items.
        event.setCancelled(true);
        Player player = (Player) event.getWhoClicked();

        Integer pendingSlot = gadgetManager.getPendingBindingSlot(player);
        if (pendingSlot == null) {
            player.closeInventory();
            return;
        }

        // The slot is read again at click time, so a gadget moved or used up since the menu opened
        // ends the binding.
        ItemStack pendingItem = player.getInventory().getItem(pendingSlot);
        if (!gadgetManager.isGadget(pendingItem)) {
            gadgetManager.clearPendingBinding(player);
            player.closeInventory();
            return;
        }

        ItemStack clicked = event.getCurrentItem();
        if (clicked == null) return;

        if (!gemManager.isGem(clicked)) return;
        if (gemManager.hasBoundGadget(clicked)) {
            player.sendMessage("§cThat gem already has a gadget bound to it.");
            return;
        }

        // Binding acts on the gem found by id in the player's inventory, not on the clicked stack,
        // and that gem is checked again for a bound gadget.
        String gemId = gemManager.getGemId(clicked);
        ItemStack targetGem = findGemById(player, gemId);
        if (targetGem == null) {
            player.sendMessage("§cThat gem could not be found in your inventory.");
            return;
        }
        if (gemManager.hasBoundGadget(targetGem)) {
            player.sendMessage("§cThat gem already has a gadget bound to it.");
            return;
        }

        gadgetManager.bindGadgetToGem(pendingItem, targetGem);

        // One gadget is consumed: a stack of 3 becomes 2, and a single item clears the slot.
        int amount = pendingItem.getAmount();
        if (amount <= 1) {
            player.getInventory().setItem(pendingSlot, null);
        } else {
            pendingItem.setAmount(amount - 1);
            player.getInventory().setItem(pendingSlot, pendingItem);
        }

        player.sendMessage("§aGadget bound to your gem!");
        gadgetManager.clearPendingBinding(player);
        player.closeInventory();
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player)) return;
        if (!gadgetManager.isBindingMenu(event.getView().getTitle())) return;
        gadgetManager.clearPendingBinding((Player) event.getPlayer());
    }

    /**
     * Returns the first inventory gem whose id equals gemId, or null when the id is null or no gem
     * matches.
     */
    private ItemStack findGemById(Player player, String gemId) {
        if (gemId == null) return null;
        for (ItemStack item : player.getInventory().getContents()) {
            if (!gemManager.isGem(item)) continue;
            String currentId = gemManager.getGemId(item);
            if (gemId.equals(currentId)) {
                return item;
            }
        }
        return null;
    }
}
