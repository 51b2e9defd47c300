package com.ixbelia.gemplugin.listeners;

import com.ixbelia.gemplugin.GemPlugin;
import com.ixbelia.gemplugin.abilities.GemAbilities;
import com.ixbelia.gemplugin.abilities.GemGadgetAbilities;
import com.ixbelia.gemplugin.enums.GadgetType;
import com.ixbelia.gemplugin.enums.GemType;
import com.ixbelia.gemplugin.managers.GadgetManager;
import com.ixbelia.gemplugin.managers.GemManager;

import java.util.logging.Level;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Main event listener for gem and gadget interactions.
 * Handles all player interactions with gems and gadgets, including abilities and gadget usage.
 */
public class GemListener implements Listener {
    
    private final GemPlugin plugin;
    private final GemManager gemManager;
    private final GadgetManager gadgetManager;
    private final GemAbilities gemAbilities;
    private final GemGadgetAbilities gemGadgetAbilities;
    
    public GemListener() {
        this.plugin = GemPlugin.getInstance();
        this.gemManager = plugin.getGemManager();
        this.gadgetManager = plugin.getGadgetManager();
        this.gemAbilities = plugin.getGemAbilities();
        this.gemGadgetAbilities = plugin.getGadgetAbilities();
    }
    
    /**
     * Handles player interaction events for gems and gadgets
     * 
     * @param event The player interact event
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        ItemStack item = event.getItem();

        // Check player permission
        if (!player.hasPermission("gemplugin.use")) return;

        // Skip if the item isn't a gem
        if (!gemManager.isGem(item)) return;

        // Get the gem type from the item
        GemType gemType = gemManager.getGemType(item);
        if (gemType == null) return;

        // Enforce singleton rule by each gem type if enabled in configuration
        if (GemPlugin.getInstance().getConfig().getBoolean("nodoublegemuser", false)) {
            for (Player p : player.getServer().getOnlinePlayers()) {
                if (p.equals(player)) continue;
                for (ItemStack it : p.getInventory().getContents()) {
                    if (gemManager.isGem(it) && gemManager.getGemType(it) == gemType) {
                        player.sendMessage("§cAnother player is already attuned to this gem type.");
                        return;
                    }
                }
            }
        }

        // Determine which click type was used
        String clickType = getClickType(event.getAction(), player.isSneaking());
        if (clickType == null) return;

        // Cancel the event to prevent normal item usage
        event.setCancelled(true);

        // Check for gadget usage (Shift+Right Click with a gadget bound to the gem)
        if ("SHIFT_RIGHT".equals(clickType) && gemManager.hasBoundGadget(item)) {
            GadgetType gadgetType = gemManager.getBoundGadgetType(item);
            if (gadgetType != null) {
                // Exceptions from an ability are logged and reported to the player instead of
                // escaping the event handler.
                try {
                    gemGadgetAbilities.executeGadgetAbility(player, gadgetType, item);
                } catch (Exception e) {
                    plugin.getLogger().log(Level.SEVERE, "Failed to execute gadget ability " + gadgetType + 
                        " for " + player.getName(), e);
                    player.sendMessage("§cAn error occurred while using this gadget ability.");
                }
            }
            return;
        }

        // Map click type for ability execution
        String mappedClickType = mapAbilityClickType(clickType);
        if (mappedClickType != null) {
            try {
                // Execute the gem's ability
                gemAbilities.executeAbility(player, gemType, mappedClickType, item);
            } catch (Exception e) {
                plugin.getLogger().log(Level.SEVERE, "Failed to execute gem ability " + gemType + 
                    " (" + mappedClickType + ") for " + player.getName(), e);
                player.sendMessage("§cAn error occurred while using this gem.");
            }
        }
    }
    
    /**
     * Determines the click type based on the action and sneak state
     * 
     * @param action The player's interaction action
     * @param isSneaking Whether the player is sneaking
     * @return The click type string (e.g., "LEFT", "SHIFT_RIGHT") or null if not applicable
     */
    private String getClickType(Action action, boolean isSneaking) {
        switch (action) {
            case LEFT_CLICK_AIR:
            case LEFT_CLICK_BLOCK:
                return isSneaking ? "SHIFT_LEFT" : "LEFT";
            case RIGHT_CLICK_AIR:
            case RIGHT_CLICK_BLOCK:
                return isSneaking ? "SHIFT_RIGHT" : "RIGHT";
            default:
                return null;
        }
    }
    
    /**
     * Maps the internal click type to the format expected by the ability system
     * 
     * @param clickType The internal click type
     * @return The mapped click type for ability execution, or null if not mappable
     */
    private String mapAbilityClickType(String clickType) {
        switch (clickType) {
            case "LEFT":
                return "LEFT";
            case "RIGHT":
                return "RIGHT";
            case "SHIFT_LEFT":
            case "SHIFT_RIGHT":
                return "SHIFT";
            default:
                return null;
        }
    }
}
