/*
 * Builds copper-ingot gadget items tagged with a persistent gadget-type string, and copper-block
 * "Gadget Core" items recognised by display name. It also records a gadget's type on a gem through
 * the gem manager. A gadget type maps to a gem type by identical enum constant name, and that
 * mapping drives both the gadget's display name and its required gem. Binding goes through a
 * 27-slot menu filled with copies of the player's unbound gems. The slot the player held is stored
 * per player UUID from createBindingMenu until clearPendingBinding removes it.
 */
package com.ixbelia.gemplugin.managers;

import com.ixbelia.gemplugin.GemPlugin;
import com.ixbelia.gemplugin.enums.GadgetType;
import com.ixbelia.gemplugin.enums.GemType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Creates binding-only gadgets and coordinates gem/gadget binding.
 */
public class GadgetManager {

    private final GemPlugin plugin;
    private final GemManager gemManager;
    private final NamespacedKey gadgetTypeKey;
    /**
     * Held slot per player, written when a binding menu opens. A second menu for the same player
     * overwrites the earlier slot.
     */
    private final Map<UUID, Integer> pendingBindingSlots;

    public GadgetManager(GemPlugin plugin) {
        this.plugin = plugin;
        // The gem manager is read once from the plugin here, so the plugin must already hold it
        // when this manager is built.
        this.gemManager = plugin.getGemManager();
        this.gadgetTypeKey = new NamespacedKey(plugin, "gadget_type");
        this.pendingBindingSlots = new HashMap<>();
    }

    /**
     * Creates a gadget controller for binding only.
     */
    public ItemStack createGadget(GadgetType gadgetType) {
        ItemStack gadget = new ItemStack(Material.COPPER_INGOT);
        ItemMeta meta = gadget.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(getGadgetName(gadgetType));
            meta.setLore(new ArrayList<>(getGadgetLore(gadgetType)));
            // The enum name stored here is what isGadget checks for and what getGadgetType parses
            // back.
            meta.getPersistentDataContainer().set(gadgetTypeKey, PersistentDataType.STRING, gadgetType.name());
            gadget.setItemMeta(meta);
        }
        return gadget;
    }

    /**
     * Creates a Gadget Core item.
     */
    public ItemStack createGadgetCore() {
        ItemStack core = new ItemStack(Material.COPPER_BLOCK);
        ItemMeta meta = core.getItemMeta();
        if (meta != null) {
            meta.setDisplayName("§6Gadget Core");
            core.setItemMeta(meta);
        }
        return core;
    }

    public boolean isGadgetCore(ItemStack item) {
        if (item == null || item.getType() != Material.COPPER_BLOCK) {
            return false;
        }

        ItemMeta meta = item.getItemMeta();
        // A core is identified only by material plus exact display name, so any copper block
        // carrying that same colored name also counts.
        return meta != null && "§6Gadget Core".equals(meta.getDisplayName());
    }

    public boolean isGadget(ItemStack item) {
        if (item == null || item.getType() != Material.COPPER_INGOT) {
            return false;
        }

        ItemMeta meta = item.getItemMeta();
        return meta != null && meta.getPersistentDataContainer().has(gadgetTypeKey, PersistentDataType.STRING);
    }

    public GadgetType getGadgetType(ItemStack item) {
        if (!isGadget(item)) {
            return null;
        }

        ItemMeta meta = item.getItemMeta();
        String typeString = meta.getPersistentDataContainer().get(gadgetTypeKey, PersistentDataType.STRING);
        try {
            // A stored name that matches no GadgetType constant yields null instead of an
            // exception.
            return GadgetType.valueOf(typeString);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Returns the gem type matching this gadget's type.
     */
    public GemType getRequiredGemType(ItemStack gadget) {
        GadgetType gadgetType = getGadgetType(gadget);
        return toGemType(gadgetType);
    }

    /**
     * Binds the gadget's type to the supplied gem unless it already has one.
     */
    public void bindGadgetToGem(ItemStack gadget, ItemStack gem) {
        if (!isGadget(gadget) || !gemManager.isGem(gem)) {
            return;
        }

        // A gem that already has a gadget is left untouched, so a later gadget never replaces the
        // first binding.
        if (gemManager.hasBoundGadget(gem)) {
            return;
        }

        GadgetType gadgetType = getGadgetType(gadget);
        // ensureGemId runs before bindGadget, so the gem has an id before the binding is recorded
        // on it.
        gemManager.ensureGemId(gem);
        gemManager.bindGadget(gem, gadgetType);
    }

    /**
     * Builds a binding menu of the player's unbound gems and remembers the held slot.
     */
    public Inventory createBindingMenu(Player player, ItemStack gadget, int heldSlot) {
        GadgetType gadgetType = getGadgetType(gadget);
        // The menu has no holder; isBindingMenu recognises it only by the "§6Bind " title prefix
        // built by getBindingMenuTitle.
        Inventory inventory = Bukkit.createInventory(null, 27, getBindingMenuTitle(gadgetType));

        for (ItemStack item : player.getInventory().getContents()) {
            if (gemManager.isGem(item) && !gemManager.hasBoundGadget(item)) {
                // The clone is taken after ensureGemId, so each menu copy carries whatever that
                // call set on the player's original gem.
                gemManager.ensureGemId(item);
                // Leftovers returned by addItem are ignored, so gems beyond the 27 menu slots are
                // not listed.
                inventory.addItem(item.clone());
            }
        }

        pendingBindingSlots.put(player.getUniqueId(), heldSlot);
        return inventory;
    }

    public Integer getPendingBindingSlot(Player player) {
        return pendingBindingSlots.get(player.getUniqueId());
    }

    public void clearPendingBinding(Player player) {
        pendingBindingSlots.remove(player.getUniqueId());
    }

    public String getBindingMenuTitle(GadgetType gadgetType) {
        return "§6Bind " + getGadgetName(gadgetType);
    }

    public boolean isBindingMenu(String title) {
        // A null title is rejected, and any title starting with this prefix matches.
        return title != null && title.startsWith("§6Bind ");
    }

    public String getGadgetName(GadgetType gadgetType) {
        GemType gemType = toGemType(gadgetType);
        if (gemType == null) {
            return "§7Unknown Gadget";
        }
        // For a gem type whose display name is "Ice Gem", this yields its color code followed by
        // "Ice Gadget".
        String displayName = gemType.getDisplayName().replace(" Gem", "");
        return gemType.getColorCode() + displayName + " Gadget";
    }

    public void updateGadgetLore(ItemStack gadget, ItemStack boundGem) {
        if (!isGadget(gadget)) {
            return;
        }

        GadgetType gadgetType = getGadgetType(gadget);
        ItemMeta meta = gadget.getItemMeta();
        // Lore is rebuilt from the same fixed lines createGadget uses, replacing whatever lore the
        // item had.
        meta.setLore(new ArrayList<>(getGadgetLore(gadgetType)));
        gadget.setItemMeta(meta);
    }

    private List<String> getGadgetLore(GadgetType gadgetType) {
        return Arrays.asList(
            "§7Right-click to bind this gadget into any gem",
            "§7Once bound, the gem uses shift-right-click",
            "§7to activate this gadget ability."
        );
    }

    private GemType toGemType(GadgetType gadgetType) {
        if (gadgetType == null) {
            return null;
        }

        try {
            // A gadget constant with no gem constant of the same name maps to null, which
            // getGadgetName shows as the unknown gadget.
            return GemType.valueOf(gadgetType.name());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
