package com.ixbelia.gemplugin.listeners;

import com.ixbelia.gemplugin.GemPlugin;
import com.ixbelia.gemplugin.enums.GadgetType;
import com.ixbelia.gemplugin.managers.GadgetManager;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;

/**
 * Shows a custom result in the crafting grid when the ingredients match the gadget core or a
 * gadget layout. When nothing matches, the result slot is left as the server set it.
 */
public class GadgetCraftingListener implements Listener {
    
    private final GemPlugin plugin;
    private final GadgetManager gadgetManager;
    
    /**
     * Reads the plugin singleton, so this must be built only after the plugin has enabled and
     * created its gadget manager.
     */
    public GadgetCraftingListener() {
        this.plugin = GemPlugin.getInstance();
        this.gadgetManager = plugin.getGadgetManager();
    }
    
    @EventHandler
    public void onPrepareItemCraft(PrepareItemCraftEvent event) {
        // The view's viewer is a HumanEntity; any viewer that isn't a Player is ignored.
        if (!(event.getView().getPlayer() instanceof Player)) {
            return;
        }
        
        Player player = (Player) event.getView().getPlayer();
        CraftingInventory inventory = event.getInventory();
        ItemStack[] matrix = inventory.getMatrix();
        
        // Only the 3x3 crafting grid can hold these recipes
        if (matrix.length < 9) {
            return;
        }
        
        // Check for gadget core crafting
        if (checkGadgetCorePattern(matrix)) {
            // A fresh core item is built on every prepare event, and that event fires each time
            // the grid changes.
            ItemStack gadgetCore = gadgetManager.createGadgetCore();
            inventory.setResult(gadgetCore);
            player.sendMessage("§6Gadget Core detected! Click to craft!");
            return;
        }
        
        // Check for gadget crafting with a gadget core in the center
        ItemStack centerItem = matrix[4]; // Center position
        if (centerItem == null || !gadgetManager.isGadgetCore(centerItem)) {
            return;
        }
        
        // Try each gadget pattern
        GadgetType gadgetType = getGadgetFromPattern(matrix);
        if (gadgetType != null) {
            ItemStack gadget = gadgetManager.createGadget(gadgetType);
            inventory.setResult(gadget);
            player.sendMessage("§a" + gadgetManager.getGadgetName(gadgetType) + " §adetected! Click to craft!");
        }
    }
    
    /**
     * Each of the nine slots must hold exactly the listed material, so an empty slot fails the
     * match.
     */
    private boolean checkGadgetCorePattern(ItemStack[] matrix) {
        // Check if the crafting matrix matches the gadget core pattern
        // Pattern:
        // NI NI NI
        // NS WSS NS
        // DB DB DB
        return checkMaterial(matrix[0], Material.NETHERITE_INGOT) &&
               checkMaterial(matrix[1], Material.NETHERITE_INGOT) &&
               checkMaterial(matrix[2], Material.NETHERITE_INGOT) &&
               checkMaterial(matrix[3], Material.NAUTILUS_SHELL) &&
               checkMaterial(matrix[4], Material.WITHER_SKELETON_SKULL) &&
               checkMaterial(matrix[5], Material.NAUTILUS_SHELL) &&
               checkMaterial(matrix[6], Material.DIAMOND_BLOCK) &&
               checkMaterial(matrix[7], Material.DIAMOND_BLOCK) &&
               checkMaterial(matrix[8], Material.DIAMOND_BLOCK);
    }
    
    /**
     * The first match wins. The outer rings of these patterns all differ, so the order only
     * matters if a new pattern shares a ring with an existing one.
     */
    private GadgetType getGadgetFromPattern(ItemStack[] matrix) {
        // Check each gadget pattern in order
        if (checkNetherGadgetPattern(matrix)) {
            return GadgetType.NETHER;
        }
        if (checkEnderGadgetPattern(matrix)) {
            return GadgetType.ENDER;
        }
        if (checkAquaGadgetPattern(matrix)) {
            return GadgetType.AQUA;
        }
        if (checkEchoGadgetPattern(matrix)) {
            return GadgetType.ECHO;
        }
        if (checkDashGadgetPattern(matrix)) {
            return GadgetType.DASH;
        }
        if (checkPvPGadgetPattern(matrix)) {
            return GadgetType.PVP;
        }
        if (checkWealthGadgetPattern(matrix)) {
            return GadgetType.WEALTH;
        }
        return null;
    }
    
    /**
     * No gadget pattern checks slot 4, because the caller has already required a gadget core
     * there.
     */
    private boolean checkNetherGadgetPattern(ItemStack[] matrix) {
        // Nether Gadget:
        // BS GB BS
        // GB GC GB
        // BS GB BS
        return checkMaterial(matrix[0], Material.BREWING_STAND) &&
               checkMaterial(matrix[1], Material.GOLD_BLOCK) &&
               checkMaterial(matrix[2], Material.BREWING_STAND) &&
               checkMaterial(matrix[3], Material.GOLD_BLOCK) &&
               checkMaterial(matrix[5], Material.GOLD_BLOCK) &&
               checkMaterial(matrix[6], Material.BREWING_STAND) &&
               checkMaterial(matrix[7], Material.GOLD_BLOCK) &&
               checkMaterial(matrix[8], Material.BREWING_STAND);
    }
    
    private boolean checkEnderGadgetPattern(ItemStack[] matrix) {
        // Ender Gadget:
        // SS DH SS
        // EC GC EL
        // SS DH SS
        return checkMaterial(matrix[0], Material.SHULKER_SHELL) &&
               checkMaterial(matrix[1], Material.DRAGON_HEAD) &&
               checkMaterial(matrix[2], Material.SHULKER_SHELL) &&
               checkMaterial(matrix[3], Material.END_CRYSTAL) &&
               checkMaterial(matrix[5], Material.ELYTRA) &&
               checkMaterial(matrix[6], Material.SHULKER_SHELL) &&
               checkMaterial(matrix[7], Material.DRAGON_HEAD) &&
               checkMaterial(matrix[8], Material.SHULKER_SHELL);
    }
    
    private boolean checkAquaGadgetPattern(ItemStack[] matrix) {
        // Aqua Gadget:
        // NS HOTS NS
        // TS GC TS
        // NS HOTS NS
        return checkMaterial(matrix[0], Material.NAUTILUS_SHELL) &&
               checkMaterial(matrix[1], Material.HEART_OF_THE_SEA) &&
               checkMaterial(matrix[2], Material.NAUTILUS_SHELL) &&
               checkMaterial(matrix[3], Material.TURTLE_SCUTE) &&
               checkMaterial(matrix[5], Material.TURTLE_SCUTE) &&
               checkMaterial(matrix[6], Material.NAUTILUS_SHELL) &&
               checkMaterial(matrix[7], Material.HEART_OF_THE_SEA) &&
               checkMaterial(matrix[8], Material.NAUTILUS_SHELL);
    }
    
    /**
     * The silence template sits in the top-left and bottom-right corners and the ward template in
     * the other two. The layout is not mirror-symmetric, so a flipped arrangement does not match.
     */
    private boolean checkEchoGadgetPattern(ItemStack[] matrix) {
        // Echo Gadget:
        // SST RC WST
        // EGA GC EGA
        // WST RC SST
        return checkMaterial(matrix[0], Material.SILENCE_ARMOR_TRIM_SMITHING_TEMPLATE) &&
               checkMaterial(matrix[1], Material.RECOVERY_COMPASS) &&
               checkMaterial(matrix[2], Material.WARD_ARMOR_TRIM_SMITHING_TEMPLATE) &&
               checkMaterial(matrix[3], Material.ENCHANTED_GOLDEN_APPLE) &&
               checkMaterial(matrix[5], Material.ENCHANTED_GOLDEN_APPLE) &&
               checkMaterial(matrix[6], Material.WARD_ARMOR_TRIM_SMITHING_TEMPLATE) &&
               checkMaterial(matrix[7], Material.RECOVERY_COMPASS) &&
               checkMaterial(matrix[8], Material.SILENCE_ARMOR_TRIM_SMITHING_TEMPLATE);
    }
    
    /**
     * This uses the same diagonal arrangement: netherite boots at slots 0 and 8, diamond boots at
     * slots 2 and 6.
     */
    private boolean checkDashGadgetPattern(ItemStack[] matrix) {
        // Dash Gadget:
        // NB SU DB
        // SU GC SU
        // DB SU NB
        return checkMaterial(matrix[0], Material.NETHERITE_BOOTS) &&
               checkMaterial(matrix[1], Material.SUGAR) &&
               checkMaterial(matrix[2], Material.DIAMOND_BOOTS) &&
               checkMaterial(matrix[3], Material.SUGAR) &&
               checkMaterial(matrix[5], Material.SUGAR) &&
               checkMaterial(matrix[6], Material.DIAMOND_BOOTS) &&
               checkMaterial(matrix[7], Material.SUGAR) &&
               checkMaterial(matrix[8], Material.NETHERITE_BOOTS);
    }
    
    /**
     * Netherite swords sit in the left column and diamond swords in the right, so a horizontally
     * mirrored layout does not match.
     */
    private boolean checkPvPGadgetPattern(ItemStack[] matrix) {
        // PvP Gadget:
        // NS TOTU DS
        // TOTU GC TOTU
        // NS TOTU DS
        return checkMaterial(matrix[0], Material.NETHERITE_SWORD) &&
               checkMaterial(matrix[1], Material.TOTEM_OF_UNDYING) &&
               checkMaterial(matrix[2], Material.DIAMOND_SWORD) &&
               checkMaterial(matrix[3], Material.TOTEM_OF_UNDYING) &&
               checkMaterial(matrix[5], Material.TOTEM_OF_UNDYING) &&
               checkMaterial(matrix[6], Material.NETHERITE_SWORD) &&
               checkMaterial(matrix[7], Material.TOTEM_OF_UNDYING) &&
               checkMaterial(matrix[8], Material.DIAMOND_SWORD);
    }
    
    private boolean checkWealthGadgetPattern(ItemStack[] matrix) {
        // Wealth Gadget:
        // DB NI DB
        // TOTU GC TOTU
        // DB NI DB
        return checkMaterial(matrix[0], Material.DIAMOND_BLOCK) &&
               checkMaterial(matrix[1], Material.NETHERITE_INGOT) &&
               checkMaterial(matrix[2], Material.DIAMOND_BLOCK) &&
               checkMaterial(matrix[3], Material.TOTEM_OF_UNDYING) &&
               checkMaterial(matrix[5], Material.TOTEM_OF_UNDYING) &&
               checkMaterial(matrix[6], Material.DIAMOND_BLOCK) &&
               checkMaterial(matrix[7], Material.NETHERITE_INGOT) &&
               checkMaterial(matrix[8], Material.DIAMOND_BLOCK);
    }
    
    /**
     * Helper method to check if an item matches the required material
     * 
     * @param item The item to check
     * @param material The required material
     * @return True if the item is not null and matches the material
     */
    private boolean checkMaterial(ItemStack item, Material material) {
        // Only the material is compared. Stack size, name, enchantments and other meta are
        // ignored, so a renamed or stacked item still matches.
        return item != null && item.getType() == material;
    }
}
