/*
 * Creates and recognises the plugin's custom items (gems as emeralds, gem cores, shadow cores and
 * shadow maces) by writing marker values into each item's persistent data container under
 * plugin-namespaced keys, then checking for those keys later. A gem stores its type, level, ID and
 * optional bound gadget, and its display name and lore are always rebuilt from these stored values
 * by updateGemMetadata. Any method that changes a gem's data writes the meta back with setItemMeta
 * before calling updateGemMetadata, because that method reads the values from the item itself. The
 * config value gem.gemlevelsteppercent drives both the cooldown percentage in the lore and
 * getCooldownMultiplier, so the two stay in step.
 */
package com.ixbelia.gemplugin.managers;

import com.ixbelia.gemplugin.GemPlugin;
import com.ixbelia.gemplugin.enums.GadgetType;
import com.ixbelia.gemplugin.enums.GemType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlotGroup;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class GemManager {
    
    /**
     * Keys are built from GemPlugin.getInstance() when the manager is constructed, so the plugin
     * instance must already exist by then; changing a key string would stop existing items from
     * being recognised.
     */
    private final NamespacedKey gemTypeKey = new NamespacedKey(GemPlugin.getInstance(), "gem_type");
    private final NamespacedKey gemLevelKey = new NamespacedKey(GemPlugin.getInstance(), "gem_level");
    private final NamespacedKey gemIdKey = new NamespacedKey(GemPlugin.getInstance(), "gem_id");
    private final NamespacedKey gemCoreKey = new NamespacedKey(GemPlugin.getInstance(), "gem_core");
    private final NamespacedKey boundGadgetTypeKey = new NamespacedKey(GemPlugin.getInstance(), "bound_gadget_type");
    private final NamespacedKey shadowMaceKey = new NamespacedKey(GemPlugin.getInstance(), "shadow_mace");
    private final NamespacedKey maceEnchantModeKey = new NamespacedKey(GemPlugin.getInstance(), "mace_enchant_mode");
    
    /**
     * The gem is an emerald tagged with its type name, its level and a fresh random UUID string as
     * its ID, so two gems of the same type and level still differ.
     */
    public ItemStack createGem(GemType gemType, int level) {
        ItemStack gem = new ItemStack(Material.EMERALD);
        ItemMeta meta = gem.getItemMeta();
        
        if (meta != null) {
            // Add enchantment for visual glow effect
            meta.addEnchant(Enchantment.UNBREAKING, 1, true);
            
            // Store gem-specific data
            PersistentDataContainer container = meta.getPersistentDataContainer();
            // The enum name is stored as text, and getGemType turns it back with valueOf.
            container.set(gemTypeKey, PersistentDataType.STRING, gemType.name());
            container.set(gemLevelKey, PersistentDataType.INTEGER, level);
            container.set(gemIdKey, PersistentDataType.STRING, UUID.randomUUID().toString());
            
            // Apply metadata
            gem.setItemMeta(meta);
            // The meta must be written to the item before this call, since updateGemMetadata
            // checks isGem and reads the type and level from the item; otherwise the gem would
            // keep no name or lore.
            updateGemMetadata(gem);
        }
        
        return gem;
    }
    
    /**
     * Builds the full lore from scratch on each call: header, level, cooldown percentage, three
     * ability lines for the type, then bound gadget lines when one is set.
     */
    private List<String> getGemLore(GemType gemType, int level, GadgetType boundGadgetType) {
        List<String> lore = new ArrayList<>();
        lore.add("§7A powerful gem with magical abilities");
        lore.add("§7Level: §a" + level);
        // The percentage is the config step times the levels above 1, rounded, e.g. level 3 with
        // the default 15 gives round(2 × 15) = 30%, matching getCooldownMultiplier's 0.7.
        int levelBonus = (int) Math.round((level - 1) * GemPlugin.getInstance().getConfig().getDouble("gem.gemlevelsteppercent", 15.0));
        lore.add("§7Cooldown Reduction: §a" + levelBonus + "%");
        lore.add("");
        
        // Add ability descriptions based on gem type
        switch (gemType) {
            // Each case adds three ability lines; a gem type that has no case here gets only the
            // header lines.
            case FIRE:
                lore.add("§eRight Click: §7Launch fireball");
                lore.add("§eLeft Click: §7Create fire ring and launch up");
                lore.add("§eShift Click: §7Grant fire resistance");
                break;
            case ICE:
                lore.add("§eLeft Click: §7Summon snow golems");
                lore.add("§eRight Click: §7Apply frostbite to nearby players");
                lore.add("§eShift Click: §7Launch ice dripstone arrow");
                break;
            case LAVA:
                lore.add("§eRight Click: §7Create lava ring");
                lore.add("§eLeft Click: §7Grant fire resistance");
                lore.add("§eShift Click: §7Throw lava block");
                break;
            case SAND:
                lore.add("§eRight Click: §7Blind and slow nearby players");
                lore.add("§eLeft Click: §7Create sandstorm");
                lore.add("§eShift Click: §7Disable shields for 10s in area");
                break;
            case IRON:
                lore.add("§eRight Click: §7Fire arrow barrage");
                lore.add("§eLeft Click: §715 extra hearts of absorption for 30s");
                lore.add("§eShift Click: §7Disable shields for 10s");
                break;
            case LIGHTNING:
                lore.add("§eLeft Click: §7Strike lightning at target");
                lore.add("§eRight Click: §7Apply glowing to nearby players");
                lore.add("§eShift Click: §7Chain lightning attack");
                break;
            case STRENGTH:
                lore.add("§eLeft Click: §7Grant strength and saturation");
                lore.add("§eRight Click: §7Create protective circle");
                lore.add("§eShift Click: §7Triple damage next attack");
                break;
            case HEALING:
                lore.add("§eLeft Click: §7Heal and regenerate");
                lore.add("§eRight Click: §7Damage immunity for 10s");
                lore.add("§eShift Click: §7Heal all nearby players");
                break;
            case AIR:
                lore.add("§eLeft Click: §7Disable fall damage");
                lore.add("§eRight Click: §7Launch nearby players");
                lore.add("§eShift Click: §7Pull nearest player");
                break;
            case WATER:
                lore.add("§eRight Click: §7Grant water abilities");
                lore.add("§eLeft Click: §7Water dash (in water)");
                lore.add("§eShift Click: §7Apply mining fatigue");
                break;
            case SHADOW:
                lore.add("§eRight Click: §7Apply darkness to nearby players");
                lore.add("§eLeft Click: §7Shadow dash");
                lore.add("§eShift Click: §7Invisibility and speed");
                break;
            case SPEED:
                lore.add("§eRight Click: §7Grant speed boost");
                lore.add("§eShift Click: §7Apply Slowness III for 30s");
                lore.add("§eLeft Click: §7Speed dash");
                break;
            case PAIN:
                lore.add("§eLeft Click: §7Damage nearby players");
                lore.add("§eRight Click: §7Apply weakness");
                lore.add("§eShift Click: §7Summon fangs that wound and slow targets");
                break;
            case MINING:
                lore.add("§eLeft Click: §7Grant haste");
                lore.add("§eRight Click: §7Place TNT blocks");
                lore.add("§eShift Click: §7Reduce attack speed");
                break;
            case ENDER:
                lore.add("§eLeft Click: §7Teleport to nearest player");
                lore.add("§eRight Click: §7Launch a dragon fireball");
                lore.add("§eShift Click: §7Apply glowing to all players");
                break;
            case GLUTTONY:
                lore.add("§eLeft Click: §7Steal positive effects in 20 blocks");
                lore.add("§eRight Click: §7Steal 4 hearts from the nearest player");
                lore.add("§eShift Click: §7Gain a random positive effect for 30s");
                break;
        }
        
        // Show bound gadget status
        if (boundGadgetType != null) {
            // The blank line separates the ability lines from the gadget section, which only
            // appears when a gadget is bound.
            lore.add("");
            lore.add("§6Bound Gadget: §f" + getGadgetDisplayName(boundGadgetType));
            lore.add("§eShift Right Click: §7Use the bound gadget ability");
        }
        
        return lore;
    }
    
    /**
     * Turns an enum constant name into title case and appends " Gadget", e.g. a name like ABC_DEF
     * becomes "Abc Def Gadget".
     */
    private String getGadgetDisplayName(GadgetType gadgetType) {
        if (gadgetType == null) return "Unknown Gadget";
        String lower = gadgetType.name().toLowerCase().replace('_', ' ');
        String[] parts = lower.split(" ");
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            // Consecutive underscores split into empty parts, which are skipped so no double
            // spaces appear.
            if (part.isEmpty()) continue;
            if (builder.length() > 0) builder.append(' ');
            builder.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        builder.append(" Gadget");
        return builder.toString();
    }
    
    /**
     * The core is a heavy core item tagged with a boolean marker; only the marker's presence is
     * checked later, not its value.
     */
    public ItemStack createGemCore() {
        ItemStack core = new ItemStack(Material.HEAVY_CORE);
        ItemMeta meta = core.getItemMeta();
        
        if (meta != null) {
            meta.setDisplayName("§7Gem Core");
            meta.setLore(Arrays.asList(
                "§7A dense, unstable core used",
                "§7to craft elemental gems."
            ));
            
            PersistentDataContainer container = meta.getPersistentDataContainer();
            container.set(gemCoreKey, PersistentDataType.BOOLEAN, true);
            
            core.setItemMeta(meta);
        }
        
        return core;
    }
    
    /**
     * The material check comes first, so a heavy core without the marker, or the marker on any
     * other material, is not treated as a gem core.
     */
    public boolean isGemCore(ItemStack item) {
        if (item == null || item.getType() != Material.HEAVY_CORE) {
            return false;
        }
        
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return false;
        }
        
        PersistentDataContainer container = meta.getPersistentDataContainer();
        return container.has(gemCoreKey, PersistentDataType.BOOLEAN);
    }
    
    private final NamespacedKey shadowCoreKey = new NamespacedKey(GemPlugin.getInstance(), "shadow_core");
    
    /**
     * Same pattern as the gem core, but on a nether star with its own marker key.
     */
    public ItemStack createShadowCore() {
        ItemStack core = new ItemStack(Material.NETHER_STAR);
        ItemMeta meta = core.getItemMeta();
        
        if (meta != null) {
            meta.setDisplayName("§8Shadow Core");
            meta.setLore(Arrays.asList(
                "§7A mysterious core infused with shadow energy",
                "§7Used to craft the legendary Shadow Mace",
                "§5Event Item"
            ));
            
            PersistentDataContainer container = meta.getPersistentDataContainer();
            container.set(shadowCoreKey, PersistentDataType.BOOLEAN, true);
            
            core.setItemMeta(meta);
        }
        
        return core;
    }
    
    /**
     * Requires both the nether star material and the shadow core key.
     */
    public boolean isShadowCore(ItemStack item) {
        if (item == null || item.getType() != Material.NETHER_STAR) {
            return false;
        }
        
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return false;
        }
        
        PersistentDataContainer container = meta.getPersistentDataContainer();
        return container.has(shadowCoreKey, PersistentDataType.BOOLEAN);
    }
    
    /**
     * Builds a mace with Density V, fixed damage and speed modifiers for the main hand, and the
     * shadow mace marker; the mode key is not set, so getMaceEnchantMode reports DENSITY until the
     * first toggle.
     */
    public ItemStack createShadowMace() {
        ItemStack mace = new ItemStack(Material.MACE);
        ItemMeta meta = mace.getItemMeta();
        
        if (meta != null) {
            meta.setDisplayName("§8Shadow Mace");
            List<String> lore = Arrays.asList(
                "§7A mysterious mace forged in shadows",
                "§7Attack Damage: §c8",
                "§7Attack Speed: §c1.6",
                "",
                "§eRight Click: §7Toggle enchantment mode",
                "§7Current Mode: §aDensity"
            );
            meta.setLore(lore);
            
            // Add Density V enchantment by default
            meta.addEnchant(Enchantment.DENSITY, 5, true);
            
            // Set attack damage and attack speed attributes
            meta.addAttributeModifier(
                Attribute.GENERIC_ATTACK_DAMAGE,
                new AttributeModifier(
                    UUID.randomUUID(),
                    "shadow_mace_damage",
                    8.0, // +8 damage
                    AttributeModifier.Operation.ADD_NUMBER,
                    EquipmentSlotGroup.MAINHAND
                )
            );
            
            // Base attack speed 4.0 plus −2.4 gives the 1.6 shown in the lore.
            meta.addAttributeModifier(
                Attribute.GENERIC_ATTACK_SPEED,
                new AttributeModifier(
                    UUID.randomUUID(),
                    "shadow_mace_speed",
                    -2.4, // -2.4 speed (base is 4.0, total 1.6)
                    AttributeModifier.Operation.ADD_NUMBER,
                    EquipmentSlotGroup.MAINHAND
                )
            );
            
            // Mark as Shadow Mace
            PersistentDataContainer container = meta.getPersistentDataContainer();
            // This marker is what isShadowMace looks for, and toggleMaceEnchantMode does nothing
            // on a mace without it.
            container.set(shadowMaceKey, PersistentDataType.BOOLEAN, true);
        }
        
        mace.setItemMeta(meta);
        return mace;
    }
    
    /**
     * Counts every item of type MACE held by online players, whether or not it carries the shadow
     * mace marker; offline players' inventories are not included.
     */
    public int countExistingMaces() {
        int count = 0;
        
        // Count in all player inventories
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Count in main inventory
            for (ItemStack item : player.getInventory().getStorageContents()) {
                // Storage contents cover the main inventory and hotbar, so the held main-hand item
                // is counted here.
                if (item != null && item.getType() == Material.MACE) {
                    count++;
                }
            }
            
            // Count in armor slots
            for (ItemStack item : player.getInventory().getArmorContents()) {
                if (item != null && item.getType() == Material.MACE) {
                    count++;
                }
            }
            
            // Count in off-hand
            ItemStack offHand = player.getInventory().getItemInOffHand();
            // The off-hand is not part of the storage contents, so it is checked on its own.
            if (offHand != null && offHand.getType() == Material.MACE) {
                count++;
            }
        }
        
        return count;
    }
    
    /**
     * A plain emerald is not a gem; it must also carry the gem type key stored as a string.
     */
    public boolean isGem(ItemStack item) {
        if (item == null || item.getType() != Material.EMERALD) {
            return false;
        }
        
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return false;
        }
        
        PersistentDataContainer container = meta.getPersistentDataContainer();
        // Only the type key is required, so getGemLevel and getGemId must cope with the other keys
        // being absent.
        return container.has(gemTypeKey, PersistentDataType.STRING);
    }
    
    public boolean isShadowMace(ItemStack item) {
        if (item == null || item.getType() != Material.MACE) {
            return false;
        }
        
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return false;
        }
        
        PersistentDataContainer container = meta.getPersistentDataContainer();
        return container.has(shadowMaceKey, PersistentDataType.BOOLEAN);
    }
    
    /**
     * Returns null for non-gems and for stored names that no longer match a GemType constant.
     */
    public GemType getGemType(ItemStack item) {
        if (!isGem(item)) {
            return null;
        }
        
        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer container = meta.getPersistentDataContainer();
        String gemTypeName = container.get(gemTypeKey, PersistentDataType.STRING);
        
        try {
            // The string cannot be null here because isGem already confirmed the key exists.
            return GemType.valueOf(gemTypeName);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
    
    /**
     * Falls back to level 1 both for non-gems and for gems with no stored level, which makes the
     * cooldown multiplier 1.0.
     */
    public int getGemLevel(ItemStack item) {
        if (!isGem(item)) {
            return 1;
        }
        
        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer container = meta.getPersistentDataContainer();
        Integer level = container.get(gemLevelKey, PersistentDataType.INTEGER);
        
        return level != null ? level : 1;
    }
    
    /**
     * Unlike ensureGemId, this returns null when the gem has no ID and never writes one.
     */
    public String getGemId(ItemStack item) {
        if (!isGem(item)) {
            return null;
        }
        
        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer container = meta.getPersistentDataContainer();
        return container.get(gemIdKey, PersistentDataType.STRING);
    }

    /**
     * Gives a gem without an ID, or with an empty one, a new random UUID and writes it back, so
     * later calls return that same value.
     */
    public String ensureGemId(ItemStack item) {
        if (!isGem(item)) {
            return null;
        }

        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer container = meta.getPersistentDataContainer();
        String gemId = container.get(gemIdKey, PersistentDataType.STRING);
        if (gemId == null || gemId.isEmpty()) {
            gemId = UUID.randomUUID().toString();
            container.set(gemIdKey, PersistentDataType.STRING, gemId);
            // Without writing the meta back, the new ID would be lost and each call would generate
            // a different one.
            item.setItemMeta(meta);
        }
        return gemId;
    }
    
    /**
     * Null means no gadget is bound, the item is not a gem, or the stored name is empty or unknown
     * to GadgetType.
     */
    public GadgetType getBoundGadgetType(ItemStack item) {
        if (!isGem(item)) {
            return null;
        }
        
        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer container = meta.getPersistentDataContainer();
        String gadgetTypeName = container.get(boundGadgetTypeKey, PersistentDataType.STRING);
        
        if (gadgetTypeName == null || gadgetTypeName.isEmpty()) {
            return null;
        }
        
        try {
            return GadgetType.valueOf(gadgetTypeName);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
    
    /**
     * True only when the stored name resolves to a real GadgetType.
     */
    public boolean hasBoundGadget(ItemStack item) {
        return getBoundGadgetType(item) != null;
    }
    
    /**
     * Binding replaces any earlier gadget, since the same key is overwritten; null gadgets and
     * non-gems are ignored.
     */
    public void bindGadget(ItemStack item, GadgetType gadgetType) {
        if (!isGem(item) || gadgetType == null) {
            return;
        }
        
        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer container = meta.getPersistentDataContainer();
        container.set(boundGadgetTypeKey, PersistentDataType.STRING, gadgetType.name());
        // Written before updateGemMetadata so that the lore rebuild sees the new binding.
        item.setItemMeta(meta);
        
        // Update lore to show bound gadget
        updateGemMetadata(item);
    }
    
    /**
     * Returns the gadget that was bound before clearing, or null if there was none; the key is
     * removed either way.
     */
    public GadgetType clearBoundGadget(ItemStack item) {
        if (!isGem(item)) {
            return null;
        }
        
        // Read before the removal, otherwise the return value would always be null.
        GadgetType boundGadgetType = getBoundGadgetType(item);
        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer container = meta.getPersistentDataContainer();
        container.remove(boundGadgetTypeKey);
        item.setItemMeta(meta);
        
        // Update lore to remove bound gadget
        updateGemMetadata(item);
        
        return boundGadgetType;
    }
    
    /**
     * Rebuilds the display name and lore purely from the stored type, level and gadget, so it can
     * be called again at any time without stacking text.
     */
    public void updateGemMetadata(ItemStack item) {
        if (!isGem(item)) {
            return;
        }
        
        // Changes to this meta reach the item only through the setItemMeta call at the end.
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return;
        
        // These helpers read from the item, not from the meta above, so they see whatever was last
        // written with setItemMeta.
        GemType gemType = getGemType(item);
        int level = getGemLevel(item);
        GadgetType boundGadgetType = getBoundGadgetType(item);
        
        // Update display name with level - simple colored gem names
        String displayName = gemType.getFormattedName();
        
        // Add bound indicator if gem has a bound gadget
        if (boundGadgetType != null) {
            // The bound marker goes before the level part, e.g. "<name> §6Bound §7(Level 2)".
            displayName += " §6Bound";
        }
        
        meta.setDisplayName(displayName + " §7(Level " + level + ")");
        
        // Update lore
        meta.setLore(getGemLore(gemType, level, boundGadgetType));
        
        // Ensure enchantment is still there for glow
        if (!meta.hasEnchant(Enchantment.UNBREAKING)) {
            // Keeps the glow from createGem if the enchantment was removed; an existing
            // enchantment is left alone.
            meta.addEnchant(Enchantment.UNBREAKING, 1, true);
        }
        
        item.setItemMeta(meta);
    }
    
    /**
     * Multiplier applied to ability cooldowns: 1 minus the config step for each level above 1.
     */
    public double getCooldownMultiplier(int level) {
        // Each level beyond 1 reduces cooldown by configured percent (configurable)
        double step = GemPlugin.getInstance().getConfig().getDouble("gem.gemlevelsteppercent", 15.0) / 100.0;
        // With the default 15%, level 1 gives 1.0, level 3 gives 1 − 2 × 0.15 = 0.7.
        return 1.0 - (level - 1) * step;
    }
    
    /**
     * Non-gems and gems without a level count as level 1, so the multiplier is 1.0.
     */
    public double getCooldownMultiplier(ItemStack gemItem) {
        int level = getGemLevel(gemItem);
        return getCooldownMultiplier(level);
    }
    
    /**
     * Non-maces and maces that were never toggled both report DENSITY, matching the enchantment
     * createShadowMace applies.
     */
    public String getMaceEnchantMode(ItemStack item) {
        if (!isShadowMace(item)) {
            return "DENSITY";
        }
        
        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer container = meta.getPersistentDataContainer();
        String mode = container.get(maceEnchantModeKey, PersistentDataType.STRING);
        return mode != null ? mode : "DENSITY";
    }
    
    /**
     * Switches between Density V and Breach V, stores the new mode name and rewrites the lore to
     * show it.
     */
    public void toggleMaceEnchantMode(ItemStack item) {
        if (!isShadowMace(item)) {
            return;
        }
        
        // The meta is fetched before reading the mode, but getMaceEnchantMode uses its own meta,
        // so the mode comes from the item as it currently stands.
        ItemMeta meta = item.getItemMeta();
        String currentMode = getMaceEnchantMode(item);
        // Only the two values are used: anything other than DENSITY, including BREACH, switches
        // back to DENSITY.
        String newMode = currentMode.equals("DENSITY") ? "BREACH" : "DENSITY";
        
        // Swap the active enchantment
        if (currentMode.equals("DENSITY")) {
            meta.removeEnchant(Enchantment.DENSITY);
            meta.addEnchant(Enchantment.BREACH, 5, true);
        } else {
            meta.removeEnchant(Enchantment.BREACH);
            meta.addEnchant(Enchantment.DENSITY, 5, true);
        }
        
        // Update mode
        PersistentDataContainer container = meta.getPersistentDataContainer();
        // Storing the mode lets the next toggle know which enchantment to remove.
        container.set(maceEnchantModeKey, PersistentDataType.STRING, newMode);
        
        // Update lore
        List<String> lore = Arrays.asList(
            "§7A mysterious mace forged in shadows",
            "§7Attack Damage: §c8",
            "§7Attack Speed: §c1.6",
            "",
            "§eRight Click: §7Toggle enchantment mode",
            "§7Current Mode: §a" + newMode
        );
        // The whole lore is replaced, and the mode line shows the stored name as written, e.g.
        // "BREACH".
        meta.setLore(lore);
        
        // Nothing changes on the item until this write; without it the swapped enchantment, mode
        // and lore would all be lost.
        item.setItemMeta(meta);
    }
}
