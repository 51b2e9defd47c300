package com.ixbelia.gemplugin.listeners;

import com.ixbelia.gemplugin.GemPlugin;
import com.ixbelia.gemplugin.managers.GadgetManager;
import com.ixbelia.gemplugin.managers.GemManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;

public class DeathListener implements Listener {
    private final GemPlugin plugin = GemPlugin.getInstance();
    private final GemManager gemManager = plugin.getGemManager();
    private final GadgetManager gadgetManager = plugin.getGadgetManager();
    /**
     * Gems kept from a death wait here until that player respawns, as what the dead player holds
     * is not carried over, and a player may leave the game before respawning.
     */
    private final Map<UUID, List<ItemStack>> gemsAwaitingRespawn = new HashMap<>();
    
    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        List<ItemStack> drops = event.getDrops();
        List<ItemStack> gemsToKeep = new ArrayList<>();
        // With the default of true, gems drop like any other item and nothing here changes that.
        boolean dropGems = GemPlugin.getInstance().getConfig().getBoolean("dropgemondeath", true);
        
        // Find all gems in drops and prepare to return them
        if (dropGems) {
            return; // gem drops enabled; default vanilla behavior
        }
        // Removing through the iterator is what allows items to be taken out of the drop list
        // during the loop.
        Iterator<ItemStack> iterator = drops.iterator();
        while (iterator.hasNext()) {
            ItemStack item = iterator.next();
            if (gemManager.isGem(item)) {
                // Clones are kept because the original stacks leave the drop list.
                gemsToKeep.add(item.clone());
                iterator.remove();
            }
        }
        
        if (!gemsToKeep.isEmpty()) {
            gemsAwaitingRespawn.put(player.getUniqueId(), gemsToKeep);
        }
    }

    @EventHandler
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();
        List<ItemStack> gemsToKeep = gemsAwaitingRespawn.remove(player.getUniqueId());
        // Return gems one tick after the respawn
        if (gemsToKeep != null) {
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                for (ItemStack item : gemsToKeep) {
                    player.getInventory().addItem(item);
                }
                player.sendMessage("§aYour gems have been returned!");
            }, 1L);
        }
    }
}
