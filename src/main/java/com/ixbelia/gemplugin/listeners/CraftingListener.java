package com.ixbelia.gemplugin.listeners;

import com.ixbelia.gemplugin.GemPlugin;
import com.ixbelia.gemplugin.enums.GemType;
import com.ixbelia.gemplugin.managers.GemManager;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;

/**
 * Upgrades a gem one level at a time, up to level 5. The gem must sit in the centre of the 3x3
 * grid, surrounded by the ring of items that its current level requires.
 */
public class CraftingListener implements Listener {
    /**
     * These fields are resolved when the listener is constructed, so the plugin and its GemManager
     * must already exist at that point.
     */
    private final GemPlugin plugin = GemPlugin.getInstance();
    private final GemManager gemManager = plugin.getGemManager();
    
    @EventHandler
    public void onCraftItem(CraftItemEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        
        Player player = (Player) event.getWhoClicked();
        CraftingInventory craftingInv = event.getInventory();
        ItemStack result = craftingInv.getResult();
        
        if (result == null || !gemManager.isGem(result)) return;
        
        // Check if this is an upgrade
        ItemStack[] matrix = craftingInv.getMatrix();
        ItemStack centerItem = matrix[4]; // Center slot for gem upgrade
        
        if (centerItem == null || !gemManager.isGem(centerItem)) return;
        
        // This only sends a message. The upgraded gem was placed as the result during preparation,
        // and any gem result with a gem in the centre counts as an upgrade here.
        player.sendMessage("§aGem successfully upgraded!");
    }
    
    @EventHandler
    public void onPrepareItemCraft(PrepareItemCraftEvent event) {
        if (!(event.getView().getPlayer() instanceof Player)) return;
        
        Player player = (Player) event.getView().getPlayer();
        CraftingInventory craftingInv = event.getInventory();
        ItemStack[] matrix = craftingInv.getMatrix();
        
        // Check for gem upgrade pattern
        ItemStack centerItem = matrix[4];
        // The matrix is row-major with indices 0-8, so index 4 is the centre and the other eight
        // form the ring.
        if (centerItem == null || !gemManager.isGem(centerItem)) return;
        
        GemType gemType = gemManager.getGemType(centerItem);
        int currentLevel = gemManager.getGemLevel(centerItem);
        
        // Level 5 is the cap, so no pattern is checked for a gem already at level 5 or above.
        if (currentLevel >= 5) return;
        
        // Check for upgrade patterns based on level
        int upgradeLevel = getUpgradeLevel(matrix, currentLevel);
        // When no pattern matches, the result is left unchanged.
        if (upgradeLevel > 0) {
            // The result keeps the centre gem's type and is one level higher; for example, a level
            // 2 Fire gem yields a level 3 Fire gem.
            ItemStack upgradedGem = gemManager.createGem(gemType, currentLevel + 1);
            craftingInv.setResult(upgradedGem);
            // Prepare events fire whenever the grid changes, so this message can be sent more than
            // once for a single craft.
            player.sendMessage("§aUpgrade pattern detected! Click to craft level " + (currentLevel + 1) + " gem!");
        }
    }
    
    /**
     * Returns the target level when the ring matches the recipe for currentLevel, and 0 otherwise.
     * Levels outside 1-4 always give 0.
     */
    private int getUpgradeLevel(ItemStack[] matrix, int currentLevel) {
        switch (currentLevel) {
            case 1:
                return checkUpgrade1Pattern(matrix) ? 2 : 0;
            case 2:
                return checkUpgrade2Pattern(matrix) ? 3 : 0;
            case 3:
                return checkUpgrade3Pattern(matrix) ? 4 : 0;
            case 4:
                return checkUpgrade4Pattern(matrix) ? 5 : 0;
            default:
                return 0;
        }
    }
    
    private boolean checkUpgrade1Pattern(ItemStack[] matrix) {
        // Level 1 -> 2: Netherite Ingot + Emerald Block pattern
        // N E N
        // E G E  (G = Gem center)
        // N E N
        return checkMaterial(matrix[0], Material.NETHERITE_INGOT) && checkMaterial(matrix[1], Material.EMERALD_BLOCK) &&
               checkMaterial(matrix[2], Material.NETHERITE_INGOT) && checkMaterial(matrix[3], Material.EMERALD_BLOCK) &&
               checkMaterial(matrix[5], Material.EMERALD_BLOCK) && checkMaterial(matrix[6], Material.NETHERITE_INGOT) &&
               checkMaterial(matrix[7], Material.EMERALD_BLOCK) && checkMaterial(matrix[8], Material.NETHERITE_INGOT);
    }
    
    private boolean checkUpgrade2Pattern(ItemStack[] matrix) {
        // Level 2 -> 3: Netherite + Recovery Compass + Nether Star + Dragon Head
        // N C N
        // T G D  (T = Nether Star, D = Dragon Head)
        // N C N  (C = Recovery Compass)
        return checkMaterial(matrix[0], Material.NETHERITE_INGOT) && checkMaterial(matrix[1], Material.RECOVERY_COMPASS) &&
               checkMaterial(matrix[2], Material.NETHERITE_INGOT) && checkMaterial(matrix[3], Material.NETHER_STAR) &&
               checkMaterial(matrix[5], Material.DRAGON_HEAD) && checkMaterial(matrix[6], Material.NETHERITE_INGOT) &&
               checkMaterial(matrix[7], Material.RECOVERY_COMPASS) && checkMaterial(matrix[8], Material.NETHERITE_INGOT);
    }
    
    private boolean checkUpgrade3Pattern(ItemStack[] matrix) {
        // Level 3 -> 4: Netherite Ingot + Nether Star + Heavy Core pattern
        // N S N
        // H G H  (S = Nether Star, H = Heavy Core)
        // N S N
        return checkMaterial(matrix[0], Material.NETHERITE_INGOT) && checkMaterial(matrix[1], Material.NETHER_STAR) &&
               checkMaterial(matrix[2], Material.NETHERITE_INGOT) && checkMaterial(matrix[3], Material.HEAVY_CORE) &&
               checkMaterial(matrix[5], Material.HEAVY_CORE) && checkMaterial(matrix[6], Material.NETHERITE_INGOT) &&
               checkMaterial(matrix[7], Material.NETHER_STAR) && checkMaterial(matrix[8], Material.NETHERITE_INGOT);
    }

    private boolean checkUpgrade4Pattern(ItemStack[] matrix) {
        // Level 4 -> 5: Netherite Ingot + Elytra + Silence Armor Trim pattern
        // N E N
        // S G S  (E = Elytra, S = Silence Armor Trim)
        // N E N
        return checkMaterial(matrix[0], Material.NETHERITE_INGOT) && checkMaterial(matrix[1], Material.ELYTRA) &&
               checkMaterial(matrix[2], Material.NETHERITE_INGOT) && checkMaterial(matrix[3], Material.SILENCE_ARMOR_TRIM_SMITHING_TEMPLATE) &&
               checkMaterial(matrix[5], Material.SILENCE_ARMOR_TRIM_SMITHING_TEMPLATE) && checkMaterial(matrix[6], Material.NETHERITE_INGOT) &&
               checkMaterial(matrix[7], Material.ELYTRA) && checkMaterial(matrix[8], Material.NETHERITE_INGOT);
    }
    
    /**
     * An empty slot is null and never matches, so every ring slot must be filled. Only the
     * material is compared; stack size and item meta are ignored.
     */
    private boolean checkMaterial(ItemStack item, Material expected) {
        return item != null && item.getType() == expected;
    }
}
