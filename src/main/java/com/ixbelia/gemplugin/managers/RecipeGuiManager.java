/*
 * Builds and opens chest menus that show players how to craft gems, gadgets and gem upgrades. The
 * constructor builds three fixed lists of DisplayRecipe once. Each recipe pairs a 3x3 shape of
 * symbols with display items for those symbols and a result item. Players move from the main page
 * to a category list and then to a recipe's detail page. Each clickable item stores action,
 * category and recipe id strings in its persistent data, and the public getters read them back so
 * a click handler can call openMainMenu, openCategory or openRecipe. Unknown categories or ids
 * fall back one level, to the category page or the main menu.
 */
package com.ixbelia.gemplugin.managers;

import com.ixbelia.gemplugin.GemPlugin;
import com.ixbelia.gemplugin.enums.GadgetType;
import com.ixbelia.gemplugin.enums.GemType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class RecipeGuiManager {

    /**
     * All five titles share the "§6Gem Recipes" prefix (§6 is the gold colour code), so
     * isRecipeMenu matches every page by checking only MAIN_TITLE; a new title without that prefix
     * would not be recognised.
     */
    private static final String MAIN_TITLE = "§6Gem Recipes";
    private static final String GEMS_TITLE = "§6Gem Recipes | Gems";
    private static final String GADGETS_TITLE = "§6Gem Recipes | Gadgets";
    private static final String UPGRADES_TITLE = "§6Gem Recipes | Upgrading";
    /**
     * Detail pages append the recipe's own title with its colour codes, so "§7Gem Core" gives
     * "§6Gem Recipes | View: §7Gem Core".
     */
    private static final String DETAIL_PREFIX = "§6Gem Recipes | View: ";

    /**
     * Positions in a 54-slot chest (6 rows of 9): columns 1 to 7 of rows 1 to 3, so the border
     * columns keep their background panes. The 21 entries cap how many recipes one list page
     * shows; the current lists hold 17, 17 and 4.
     */
    private static final int[] LIST_SLOTS = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34};
    /**
     * A 3x3 grid in columns 1 to 3 of rows 1 to 3, in reading order, so shape index 0 maps to slot
     * 10, the centre index 4 to slot 20 and index 8 to slot 30.
     */
    private static final int[] GRID_SLOTS = {10, 11, 12, 19, 20, 21, 28, 29, 30};

    private final GemPlugin plugin;
    private final GemManager gemManager;
    private final GadgetManager gadgetManager;
    /**
     * Three keys in the plugin's namespace; values written under them on menu items are what
     * getAction, getCategory and getRecipeId return.
     */
    private final NamespacedKey actionKey;
    private final NamespacedKey categoryKey;
    private final NamespacedKey recipeIdKey;
    /**
     * Filled once in the constructor and not changed afterwards; the order of each list is the
     * order of its list page.
     */
    private final List<DisplayRecipe> gemRecipes;
    private final List<DisplayRecipe> gadgetRecipes;
    private final List<DisplayRecipe> upgradeRecipes;

    public RecipeGuiManager(GemPlugin plugin) {
        this.plugin = plugin;
        // The managers are read before the recipe lists are built, because the builders call
        // gemManager and gadgetManager at once to create core, gem and gadget items. The plugin
        // must already have both managers ready when this object is made.
        this.gemManager = plugin.getGemManager();
        this.gadgetManager = plugin.getGadgetManager();
        this.actionKey = new NamespacedKey(plugin, "recipe_menu_action");
        this.categoryKey = new NamespacedKey(plugin, "recipe_menu_category");
        this.recipeIdKey = new NamespacedKey(plugin, "recipe_menu_recipe_id");
        // All display items are created here, once, and reused by every menu opened later.
        this.gemRecipes = buildGemRecipes();
        this.gadgetRecipes = buildGadgetRecipes();
        this.upgradeRecipes = buildUpgradeRecipes();
    }

    /**
     * Each call builds a new inventory, so two players never share one menu object.
     */
    public void openMainMenu(Player player) {
        player.openInventory(createMainMenu());
    }

    /**
     * The category is normalized first, so "Gems", "UPGRADE" and "upgrades" all work; any other
     * value, null included, opens the main menu instead.
     */
    public void openCategory(Player player, String category) {
        String normalized = normalizeCategory(category);
        switch (normalized) {
            case "gems":
                // The "gems" key passed here is stored on every selector of the page and comes
                // back through getCategory when a recipe is clicked.
                player.openInventory(createRecipeListMenu(GEMS_TITLE, gemRecipes, "gems",
                        createCategoryInfo(Material.EMERALD, "§aGem Recipes", Arrays.asList(
                                "§7All level 1 gem recipes are listed here.",
                                "§7Click any gem to see the full 3x3 layout."
                        ))));
                return;
            case "gadgets":
                player.openInventory(createRecipeListMenu(GADGETS_TITLE, gadgetRecipes, "gadgets",
                        createCategoryInfo(Material.COPPER_INGOT, "§6Gadget Recipes", Arrays.asList(
                                "§7Every gadget recipe is listed here.",
                                "§7Click any gadget to view its crafting layout.",
                                "§7These are activated from bound gems."
                        ))));
                return;
            case "upgrading":
                player.openInventory(createRecipeListMenu(UPGRADES_TITLE, upgradeRecipes, "upgrading",
                        createCategoryInfo(Material.ANVIL, "§bGem Upgrading", Arrays.asList(
                                "§7Put your current gem in the center.",
                                "§7The recipe keeps the same gem type.",
                                "§7Click an upgrade step to see the layout."
                        ))));
                return;
            default:
                openMainMenu(player);
        }
    }

    /**
     * Looks the recipe up by normalized category and case-insensitive id. When either is unknown
     * it calls openCategory with the raw category, which in turn falls back to the main menu.
     * Example: ("Upgrades", "UPGRADE_3") normalizes to "upgrading" and matches the recipe with id
     * "upgrade_3".
     */
    public void openRecipe(Player player, String category, String recipeId) {
        DisplayRecipe recipe = getRecipe(normalizeCategory(category), recipeId);
        if (recipe == null) {
            openCategory(player, category);
            return;
        }
        player.openInventory(createRecipeDetailMenu(recipe));
    }

    /**
     * A prefix test rather than equality, so list and detail pages, whose titles start with
     * MAIN_TITLE, all count as recipe menus; null gives false.
     */
    public boolean isRecipeMenu(String title) {
        return title != null && title.startsWith(MAIN_TITLE);
    }

    /**
     * Returns null for null items, items without meta and untagged items such as background panes.
     * The actions written by this code are "open_category", "open_main", "open_recipe" and
     * "close".
     */
    public String getAction(ItemStack item) {
        return getStringTag(item, actionKey);
    }

    public String getCategory(ItemStack item) {
        return getStringTag(item, categoryKey);
    }

    public String getRecipeId(ItemStack item) {
        return getStringTag(item, recipeIdKey);
    }

    /**
     * Three-row page: the category buttons sit in the middle row at slots 10, 13 and 16, with the
     * usage book below at 22. The background is filled first so the later setItem calls replace
     * those panes.
     */
    private Inventory createMainMenu() {
        Inventory inventory = Bukkit.createInventory(null, 27, MAIN_TITLE);
        fillBackground(inventory);

        // The category value is the raw key that openCategory expects; the recipe id is null
        // because this button opens a whole list.
        inventory.setItem(10, createCategoryButton(
                Material.EMERALD,
                "§aGem Recipes",
                Arrays.asList(
                        "§7Browse every gem recipe.",
                        "§7Shows the exact 3x3 crafting layout."
                ),
                "open_category",
                "gems",
                null
        ));

        inventory.setItem(13, createCategoryButton(
                Material.COPPER_INGOT,
                "§6Gadget Recipes",
                Arrays.asList(
                        "§7Browse every gadget recipe.",
                        "§7Easy to compare with the gem versions."
                ),
                "open_category",
                "gadgets",
                null
        ));

        inventory.setItem(16, createCategoryButton(
                Material.ANVIL,
                "§bGem Upgrading",
                Arrays.asList(
                        "§7See all upgrade layouts.",
                        "§7From level 1 all the way to level 5."
                ),
                "open_category",
                "upgrading",
                null
        ));

        // An untagged info item, so clicking it yields no action.
        inventory.setItem(22, createCategoryInfo(
                Material.BOOK,
                "§eHow to use",
                Arrays.asList(
                        "§71. Open a category.",
                        "§72. Click the recipe you want.",
                        "§73. Follow the shown 3x3 layout."
                )
        ));

        return inventory;
    }

    /**
     * The order matters: background first, then the info item, the selectors and the Back button
     * each replace a pane.
     */
    private Inventory createRecipeListMenu(String title, List<DisplayRecipe> recipes, String category, ItemStack infoItem) {
        Inventory inventory = Bukkit.createInventory(null, 54, title);
        fillBackground(inventory);

        inventory.setItem(4, infoItem);

        // Recipe i goes to LIST_SLOTS[i]; once all 21 slots are used the loop stops, and further
        // recipes would not appear.
        for (int i = 0; i < recipes.size(); i++) {
            if (i >= LIST_SLOTS.length) {
                break;
            }
            inventory.setItem(LIST_SLOTS[i], createRecipeSelector(recipes.get(i), category));
        }

        // Slot 49 is the middle of the bottom row; the button carries action "open_main" and no
        // category or id.
        inventory.setItem(49, createCategoryButton(
                Material.ARROW,
                "§cBack",
                Collections.singletonList("§7Return to the main recipe menu."),
                "open_main",
                null,
                null
        ));

        return inventory;
    }

    /**
     * Detail layout: info at slot 4, the ingredient grid in the left 3x3, a Result label at 24
     * beside the output at 25, notes at 40, and Back and Close at 48 and 50.
     */
    private Inventory createRecipeDetailMenu(DisplayRecipe recipe) {
        Inventory inventory = Bukkit.createInventory(null, 54, DETAIL_PREFIX + recipe.title);
        fillBackground(inventory);

        // The header uses the result's material as its icon, the recipe title as its name and the
        // description as its lore.
        inventory.setItem(4, createCategoryInfo(recipe.result.getType(), recipe.title, recipe.description));

        // index walks the shape in reading order across all rows. For "RBR", "WGW", "NBN" the 'G'
        // in the middle row is index 4 and lands in slot 20. The index advances even when a symbol
        // has no ingredient, so that cell keeps its background pane and later cells stay aligned.
        // The shape must hold at most nine symbols in total, one per GRID_SLOTS entry.
        int index = 0;
        for (String row : recipe.shape) {
            for (int column = 0; column < row.length(); column++) {
                char symbol = row.charAt(column);
                ItemStack item = recipe.ingredients.get(symbol);
                if (item != null) {
                    // Each grid cell gets its own clone rather than the recipe's stored stack.
                    inventory.setItem(GRID_SLOTS[index], item.clone());
                }
                index++;
            }
        }

        inventory.setItem(24, createCategoryInfo(
                Material.SPECTRAL_ARROW,
                "§fResult",
                Collections.singletonList("§7Crafting this layout gives the item on the right.")
        ));
        // The result is cloned before its lore is replaced, so the stored result, which list
        // selectors also copy, keeps its own lore; the display name is left unchanged.
        ItemStack result = recipe.result.clone();
        ItemMeta resultMeta = result.getItemMeta();
        if (resultMeta != null) {
            List<String> lore = new ArrayList<>();
            lore.add("§7Output item");
            resultMeta.setLore(lore);
            result.setItemMeta(resultMeta);
        }
        inventory.setItem(25, result);

        // Notes differ per recipe kind, for example the gadget notes on binding and
        // shift-right-click.
        inventory.setItem(40, createCategoryInfo(Material.PAPER, "§fRecipe Notes", recipe.notes));

        // The Back button carries the recipe's own category so a click returns to the list it came
        // from; capitalize turns "gems" into "Gems" for the label.
        inventory.setItem(48, createCategoryButton(
                Material.ARROW,
                "§cBack to " + capitalize(recipe.category),
                Collections.singletonList("§7Return to the " + recipe.category + " page."),
                "open_category",
                recipe.category,
                null
        ));

        // Tagged "close" with no category or id.
        inventory.setItem(50, createCategoryButton(
                Material.BARRIER,
                "§4Close",
                Collections.singletonList("§7Close this menu."),
                "close",
                null,
                null
        ));

        return inventory;
    }

    /**
     * The selector is a copy of the result item. Its lore is replaced by a click hint, a blank
     * line and the description, and it is tagged "open_recipe" with the category and id so a click
     * can be passed on to openRecipe. If the item has no meta, nothing is tagged and the click
     * carries no action.
     */
    private ItemStack createRecipeSelector(DisplayRecipe recipe, String category) {
        ItemStack item = recipe.result.clone();
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            List<String> lore = new ArrayList<>();
            lore.add("§7Click to view this recipe.");
            lore.add("");
            lore.addAll(recipe.description);
            meta.setLore(lore);
            meta.getPersistentDataContainer().set(actionKey, PersistentDataType.STRING, "open_recipe");
            meta.getPersistentDataContainer().set(categoryKey, PersistentDataType.STRING, category);
            meta.getPersistentDataContainer().set(recipeIdKey, PersistentDataType.STRING, recipe.id);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Any of action, category and recipeId may be null; a null value is not written, so
     * getStringTag later returns null for that key. The lore list is copied before it is set.
     */
    private ItemStack createCategoryButton(Material material, String name, List<String> lore, String action, String category, String recipeId) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            meta.setLore(new ArrayList<>(lore));
            // Hides attribute lines from the item tooltip so only the name and lore show.
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
            if (action != null) {
                meta.getPersistentDataContainer().set(actionKey, PersistentDataType.STRING, action);
            }
            if (category != null) {
                meta.getPersistentDataContainer().set(categoryKey, PersistentDataType.STRING, category);
            }
            if (recipeId != null) {
                meta.getPersistentDataContainer().set(recipeIdKey, PersistentDataType.STRING, recipeId);
            }
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Like createCategoryButton but writes no tags, so getAction returns null for it; used for
     * labels and info panels.
     */
    private ItemStack createCategoryInfo(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            meta.setLore(new ArrayList<>(lore));
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Every slot receives a gray pane named with a single space. Buttons and items set afterwards
     * replace the panes in their slots.
     */
    private void fillBackground(Inventory inventory) {
        ItemStack filler = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta meta = filler.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(" ");
            filler.setItemMeta(meta);
        }
        for (int i = 0; i < inventory.getSize(); i++) {
            inventory.setItem(i, filler);
        }
    }

    /**
     * The Gem Core comes first, then one level 1 gem per listed GemType. Each shape has three rows
     * of three symbols, and the char argument names the centre symbol, whose cells createGemRecipe
     * fills with the Gem Core display item.
     */
    private List<DisplayRecipe> buildGemRecipes() {
        List<DisplayRecipe> recipes = new ArrayList<>();
        recipes.add(createGemCoreRecipe());
        recipes.add(createGemRecipe(GemType.FIRE, new String[]{"RBR", "WGW", "NBN"}, 'G', new Object[][]{
                {'R', new String[]{"RIB_ARMOR_TRIM_SMITHING_TEMPLATE"}},
                {'B', new String[]{"BLAZE_ROD"}},
                {'W', new String[]{"WITHER_SKELETON_SKULL", "WITHER_SKULL"}},
                {'N', new String[]{"NETHERITE_INGOT"}}
        }));
        recipes.add(createGemRecipe(GemType.LAVA, new String[]{"SSS", "MGM", "RBR"}, 'G', new Object[][]{
                {'S', new String[]{"SNOUT_ARMOR_TRIM_SMITHING_TEMPLATE"}},
                {'M', new String[]{"MAGMA_CREAM"}},
                {'R', new String[]{"RESIN_INGOT", "RESIN_BRICK"}},
                {'B', new String[]{"MAGMA_BLOCK"}}
        }));
        recipes.add(createGemRecipe(GemType.WATER, new String[]{"TFT", "NGN", "PHP"}, 'G', new Object[][]{
                {'T', new String[]{"TIDE_ARMOR_TRIM_SMITHING_TEMPLATE"}},
                {'F', new String[]{"FISHING_ROD"}},
                {'N', new String[]{"NAUTILUS_SHELL"}},
                {'P', new String[]{"PRISMARINE_SHARD"}},
                {'H', new String[]{"HEART_OF_THE_SEA"}}
        }));
        // 'G' is an ingredient here (ghast tear), so the centre uses 'C'. A centre symbol that is
        // also a spec key would have that ingredient replaced by the core in every cell with that
        // symbol.
        recipes.add(createGemRecipe(GemType.LIGHTNING, new String[]{"BGB", "GCG", "LRL"}, 'C', new Object[][]{
                {'B', new String[]{"BOLT_ARMOR_TRIM_SMITHING_TEMPLATE"}},
                {'G', new String[]{"GHAST_TEAR"}},
                {'L', new String[]{"COPPER_BLOCK"}},
                {'R', new String[]{"LIGHTNING_ROD"}}
        }));
        recipes.add(createGemRecipe(GemType.ENDER, new String[]{"SDS", "HGH", "PEP"}, 'G', new Object[][]{
                {'S', new String[]{"SPIRE_ARMOR_TRIM_SMITHING_TEMPLATE"}},
                {'D', new String[]{"DRAGON_BREATH"}},
                {'H', new String[]{"DRAGON_HEAD"}},
                {'P', new String[]{"PHANTOM_MEMBRANE"}},
                {'E', new String[]{"ELYTRA"}}
        }));
        recipes.add(createGemRecipe(GemType.ICE, new String[]{"BDB", "ACA", "AMA"}, 'C', new Object[][]{
                {'B', new String[]{"BLUE_ICE"}},
                {'D', new String[]{"POINTED_DRIPSTONE", "DRIPSTONE"}},
                {'A', new String[]{"AMETHYST_SHARD"}},
                {'M', new String[]{"MUSIC_DISC_CREATOR"}}
        }));
        recipes.add(createGemRecipe(GemType.GLUTTONY, new String[]{"RTR", "BGB", "END"}, 'G', new Object[][]{
                {'R', new String[]{"RABBIT_FOOT"}},
                {'T', new String[]{"TURTLE_HELMET"}},
                {'B', new String[]{"BUNDLE"}},
                {'E', new String[]{"EMERALD_BLOCK"}},
                {'N', new String[]{"NETHERITE_INGOT"}},
                {'D', new String[]{"DIAMOND_BLOCK"}}
        }));
        recipes.add(createGemRecipe(GemType.SHADOW, new String[]{"FWF", "EGE", "FPF"}, 'G', new Object[][]{
                {'F', new String[]{"DISC_FRAGMENT_5"}},
                {'W', new String[]{"WARD_ARMOR_TRIM_SMITHING_TEMPLATE"}},
                {'E', new String[]{"ECHO_SHARD"}},
                {'P', new String[]{"ENDER_PEARL"}}
        }));
        recipes.add(createGemRecipe(GemType.AIR, new String[]{"FFF", "TGM", "BBB"}, 'G', new Object[][]{
                {'F', new String[]{"FLOW_ARMOR_TRIM_SMITHING_TEMPLATE"}},
                {'T', new String[]{"TRIDENT"}},
                {'M', new String[]{"MACE"}},
                {'B', new String[]{"BREEZE_ROD"}}
        }));
        recipes.add(createGemRecipe(GemType.MINING, new String[]{"WWW", "NGP", "UUU"}, 'G', new Object[][]{
                {'W', new String[]{"WILD_ARMOR_TRIM_SMITHING_TEMPLATE"}},
                {'N', new String[]{"NETHERITE_INGOT"}},
                {'P', new String[]{"NETHERITE_PICKAXE"}},
                {'U', new String[]{"NETHERITE_UPGRADE_SMITHING_TEMPLATE"}}
        }));
        recipes.add(createGemRecipe(GemType.SAND, new String[]{"TOT", "TCT", "WSW"}, 'C', new Object[][]{
                {'T', new String[]{"GHAST_TEAR"}},
                {'O', new String[]{"SOUL_SAND"}},
                {'W', new String[]{"WAYFINDER_ARMOR_TRIM_SMITHING_TEMPLATE"}},
                {'S', new String[]{"SAND"}}
        }));
        recipes.add(createGemRecipe(GemType.IRON, new String[]{"ISI", "HCT", "ISI"}, 'C', new Object[][]{
                {'I', new String[]{"IRON_BLOCK"}},
                {'S', new String[]{"SENTRY_ARMOR_TRIM_SMITHING_TEMPLATE"}},
                {'H', new String[]{"SHIELD"}},
                {'T', new String[]{"TOTEM_OF_UNDYING"}}
        }));
        recipes.add(createGemRecipe(GemType.HEALING, new String[]{"HAH", "AGA", "OAO"}, 'G', new Object[][]{
                {'H', new String[]{"HONEY_BLOCK"}},
                {'A', new String[]{"ENCHANTED_GOLDEN_APPLE"}},
                {'O', new String[]{"HOST_ARMOR_TRIM_SMITHING_TEMPLATE"}}
        }));
        recipes.add(createGemRecipe(GemType.STRENGTH, new String[]{"TDT", "SCA", "EEE"}, 'C', new Object[][]{
                {'T', new String[]{"TOTEM_OF_UNDYING"}},
                {'D', new String[]{"DUNE_ARMOR_TRIM_SMITHING_TEMPLATE"}},
                {'S', new String[]{"NETHERITE_SWORD"}},
                {'A', new String[]{"NETHERITE_AXE"}},
                {'E', new String[]{"ENCHANTED_GOLDEN_APPLE"}}
        }));
        recipes.add(createGemRecipe(GemType.PAIN, new String[]{"TCT", "OGO", "TCT"}, 'G', new Object[][]{
                {'T', new String[]{"TNT_MINECART"}},
                {'C', new String[]{"END_CRYSTAL"}},
                {'O', new String[]{"TOTEM_OF_UNDYING"}}
        }));
        recipes.add(createGemRecipe(GemType.SPEED, new String[]{"VSV", "BGF", "VSV"}, 'G', new Object[][]{
                {'V', new String[]{"VEX_ARMOR_TRIM_SMITHING_TEMPLATE"}},
                {'S', new String[]{"SUGAR"}},
                {'B', new String[]{"NETHERITE_BOOTS"}},
                {'F', new String[]{"FEATHER"}}
        }));
        return recipes;
    }

    /**
     * Mirrors the gem list with the same shapes and ingredients, but each centre cell holds the
     * gadget core from gadgetManager, and shapes that used 'G' for the gem centre use 'C' here.
     */
    private List<DisplayRecipe> buildGadgetRecipes() {
        List<DisplayRecipe> recipes = new ArrayList<>();
        recipes.add(createGadgetCoreRecipe());
        recipes.add(createGadgetRecipe(GadgetType.FIRE, new String[]{"RBR", "WCW", "NBN"}, 'C', new Object[][]{
                {'R', new String[]{"RIB_ARMOR_TRIM_SMITHING_TEMPLATE"}},
                {'B', new String[]{"BLAZE_ROD"}},
                {'W', new String[]{"WITHER_SKELETON_SKULL", "WITHER_SKULL"}},
                {'N', new String[]{"NETHERITE_INGOT"}}
        }));
        recipes.add(createGadgetRecipe(GadgetType.LAVA, new String[]{"SSS", "MCM", "RBR"}, 'C', new Object[][]{
                {'S', new String[]{"SNOUT_ARMOR_TRIM_SMITHING_TEMPLATE"}},
                {'M', new String[]{"MAGMA_CREAM"}},
                {'R', new String[]{"RESIN_INGOT", "RESIN_BRICK"}},
                {'B', new String[]{"MAGMA_BLOCK"}}
        }));
        recipes.add(createGadgetRecipe(GadgetType.WATER, new String[]{"TFT", "NCN", "PHP"}, 'C', new Object[][]{
                {'T', new String[]{"TIDE_ARMOR_TRIM_SMITHING_TEMPLATE"}},
                {'F', new String[]{"FISHING_ROD"}},
                {'N', new String[]{"NAUTILUS_SHELL"}},
                {'P', new String[]{"PRISMARINE_SHARD"}},
                {'H', new String[]{"HEART_OF_THE_SEA"}}
        }));
        recipes.add(createGadgetRecipe(GadgetType.LIGHTNING, new String[]{"BGB", "GCG", "LRL"}, 'C', new Object[][]{
                {'B', new String[]{"BOLT_ARMOR_TRIM_SMITHING_TEMPLATE"}},
                {'G', new String[]{"GHAST_TEAR"}},
                {'L', new String[]{"COPPER_BLOCK"}},
                {'R', new String[]{"LIGHTNING_ROD"}}
        }));
        recipes.add(createGadgetRecipe(GadgetType.ENDER, new String[]{"SDS", "HCH", "PEP"}, 'C', new Object[][]{
                {'S', new String[]{"SPIRE_ARMOR_TRIM_SMITHING_TEMPLATE"}},
                {'D', new String[]{"DRAGON_BREATH"}},
                {'H', new String[]{"DRAGON_HEAD"}},
                {'P', new String[]{"PHANTOM_MEMBRANE"}},
                {'E', new String[]{"ELYTRA"}}
        }));
        recipes.add(createGadgetRecipe(GadgetType.ICE, new String[]{"BDB", "ACA", "AMA"}, 'C', new Object[][]{
                {'B', new String[]{"BLUE_ICE"}},
                {'D', new String[]{"POINTED_DRIPSTONE", "DRIPSTONE"}},
                {'A', new String[]{"AMETHYST_SHARD"}},
                {'M', new String[]{"MUSIC_DISC_CREATOR"}}
        }));
        recipes.add(createGadgetRecipe(GadgetType.GLUTTONY, new String[]{"RTR", "BCB", "END"}, 'C', new Object[][]{
                {'R', new String[]{"RABBIT_FOOT"}},
                {'T', new String[]{"TURTLE_HELMET"}},
                {'B', new String[]{"BUNDLE"}},
                {'E', new String[]{"EMERALD_BLOCK"}},
                {'N', new String[]{"NETHERITE_INGOT"}},
                {'D', new String[]{"DIAMOND_BLOCK"}}
        }));
        recipes.add(createGadgetRecipe(GadgetType.SHADOW, new String[]{"FWF", "ECE", "FPF"}, 'C', new Object[][]{
                {'F', new String[]{"DISC_FRAGMENT_5"}},
                {'W', new String[]{"WARD_ARMOR_TRIM_SMITHING_TEMPLATE"}},
                {'E', new String[]{"ECHO_SHARD"}},
                {'P', new String[]{"ENDER_PEARL"}}
        }));
        recipes.add(createGadgetRecipe(GadgetType.AIR, new String[]{"FFF", "TCM", "BBB"}, 'C', new Object[][]{
                {'F', new String[]{"FLOW_ARMOR_TRIM_SMITHING_TEMPLATE"}},
                {'T', new String[]{"TRIDENT"}},
                {'M', new String[]{"MACE"}},
                {'B', new String[]{"BREEZE_ROD"}}
        }));
        recipes.add(createGadgetRecipe(GadgetType.MINING, new String[]{"WWW", "NCP", "UUU"}, 'C', new Object[][]{
                {'W', new String[]{"WILD_ARMOR_TRIM_SMITHING_TEMPLATE"}},
                {'N', new String[]{"NETHERITE_INGOT"}},
                {'P', new String[]{"NETHERITE_PICKAXE"}},
                {'U', new String[]{"NETHERITE_UPGRADE_SMITHING_TEMPLATE"}}
        }));
        recipes.add(createGadgetRecipe(GadgetType.SAND, new String[]{"TOT", "TCT", "WSW"}, 'C', new Object[][]{
                {'T', new String[]{"GHAST_TEAR"}},
                {'O', new String[]{"SOUL_SAND"}},
                {'W', new String[]{"WAYFINDER_ARMOR_TRIM_SMITHING_TEMPLATE"}},
                {'S', new String[]{"SAND"}}
        }));
        recipes.add(createGadgetRecipe(GadgetType.IRON, new String[]{"ISI", "HCT", "ISI"}, 'C', new Object[][]{
                {'I', new String[]{"IRON_BLOCK"}},
                {'S', new String[]{"SENTRY_ARMOR_TRIM_SMITHING_TEMPLATE"}},
                {'H', new String[]{"SHIELD"}},
                {'T', new String[]{"TOTEM_OF_UNDYING"}}
        }));
        recipes.add(createGadgetRecipe(GadgetType.HEALING, new String[]{"HAH", "ACA", "OAO"}, 'C', new Object[][]{
                {'H', new String[]{"HONEY_BLOCK"}},
                {'A', new String[]{"ENCHANTED_GOLDEN_APPLE"}},
                {'O', new String[]{"HOST_ARMOR_TRIM_SMITHING_TEMPLATE"}}
        }));
        recipes.add(createGadgetRecipe(GadgetType.STRENGTH, new String[]{"TDT", "SCA", "EEE"}, 'C', new Object[][]{
                {'T', new String[]{"TOTEM_OF_UNDYING"}},
                {'D', new String[]{"DUNE_ARMOR_TRIM_SMITHING_TEMPLATE"}},
                {'S', new String[]{"NETHERITE_SWORD"}},
                {'A', new String[]{"NETHERITE_AXE"}},
                {'E', new String[]{"ENCHANTED_GOLDEN_APPLE"}}
        }));
        // 'C' already means end crystal in this shape, so the centre symbol is 'L'.
        recipes.add(createGadgetRecipe(GadgetType.PAIN, new String[]{"TCT", "OLO", "TCT"}, 'L', new Object[][]{
                {'T', new String[]{"TNT_MINECART"}},
                {'C', new String[]{"END_CRYSTAL"}},
                {'O', new String[]{"TOTEM_OF_UNDYING"}}
        }));
        recipes.add(createGadgetRecipe(GadgetType.SPEED, new String[]{"VSV", "BCF", "VSV"}, 'C', new Object[][]{
                {'V', new String[]{"VEX_ARMOR_TRIM_SMITHING_TEMPLATE"}},
                {'S', new String[]{"SUGAR"}},
                {'B', new String[]{"NETHERITE_BOOTS"}},
                {'F', new String[]{"FEATHER"}}
        }));
        return recipes;
    }

    /**
     * Four steps, from level 1 to 2 up to level 4 to 5; ids such as "upgrade_2" are what
     * openRecipe matches, ignoring case.
     */
    private List<DisplayRecipe> buildUpgradeRecipes() {
        List<DisplayRecipe> recipes = new ArrayList<>();
        recipes.add(createUpgradeRecipe(
                "upgrade_2",
                1,
                2,
                new String[]{"NEN", "EGE", "NEN"},
                'G',
                new Object[][]{
                        {'N', new String[]{"NETHERITE_INGOT"}},
                        {'E', new String[]{"EMERALD_BLOCK"}}
                }
        ));
        recipes.add(createUpgradeRecipe(
                "upgrade_3",
                2,
                3,
                new String[]{"NRN", "SGD", "NRN"},
                'G',
                new Object[][]{
                        {'N', new String[]{"NETHERITE_INGOT"}},
                        {'R', new String[]{"RECOVERY_COMPASS"}},
                        {'S', new String[]{"NETHER_STAR"}},
                        {'D', new String[]{"DRAGON_HEAD"}}
                }
        ));
        recipes.add(createUpgradeRecipe(
                "upgrade_4",
                3,
                4,
                new String[]{"NSN", "HGH", "NSN"},
                'G',
                new Object[][]{
                        {'N', new String[]{"NETHERITE_INGOT"}},
                        {'S', new String[]{"NETHER_STAR"}},
                        {'H', new String[]{"HEAVY_CORE"}}
                }
        ));
        recipes.add(createUpgradeRecipe(
                "upgrade_5",
                4,
                5,
                new String[]{"NEN", "SGS", "NEN"},
                'G',
                new Object[][]{
                        {'N', new String[]{"NETHERITE_INGOT"}},
                        {'E', new String[]{"ELYTRA"}},
                        {'S', new String[]{"SILENCE_ARMOR_TRIM_SMITHING_TEMPLATE"}}
                }
        ));
        return recipes;
    }

    /**
     * The result is the item from gemManager.createGemCore(), whereas the centre cell of each gem
     * recipe is a HEAVY_CORE item that createGemRecipe builds and names Gem Core.
     */
    private DisplayRecipe createGemCoreRecipe() {
        return new DisplayRecipe(
                "gem_core",
                "gems",
                "§7Gem Core",
                gemManager.createGemCore(),
                new String[]{"NSN", "WHW", "NSN"},
                buildIngredientMap(new Object[][]{
                        {'N', new String[]{"NAUTILUS_SHELL"}},
                        {'S', new String[]{"NETHERITE_INGOT"}},
                        {'W', new String[]{"WITHER_SKELETON_SKULL", "WITHER_SKULL"}},
                        {'H', new String[]{"HEAVY_CORE"}}
                }),
                Arrays.asList(
                        "§7Core component for all gem recipes.",
                        "§7Craft this first before making gems."
                ),
                Collections.singletonList("§7Every base gem recipe uses this exact core item in the center.")
        );
    }

    /**
     * Its 'W' lists a single candidate, so that cell's tooltip shows the plain "Ingredient" line
     * instead of a list of alternatives.
     */
    private DisplayRecipe createGadgetCoreRecipe() {
        return new DisplayRecipe(
                "gadget_core",
                "gadgets",
                "§6Gadget Core",
                gadgetManager.createGadgetCore(),
                new String[]{"NNN", "SWS", "DDD"},
                buildIngredientMap(new Object[][]{
                        {'N', new String[]{"NETHERITE_INGOT"}},
                        {'S', new String[]{"NAUTILUS_SHELL"}},
                        {'W', new String[]{"WITHER_SKELETON_SKULL"}},
                        {'D', new String[]{"DIAMOND_BLOCK"}}
                }),
                Arrays.asList(
                        "§7Special crafted core for gadget recipes.",
                        "§7Make this first, then craft gadgets with it."
                ),
                Collections.singletonList("§7This recipe comes from the gadget crafting listener, not the normal recipe registry.")
        );
    }

    /**
     * The id is the lower-cased enum name, so GemType.FIRE gives "fire". Gadgets produce the same
     * ids, which works because getRecipe only searches the list for the requested category. The
     * result is a level 1 gem from gemManager.
     */
    private DisplayRecipe createGemRecipe(GemType gemType, String[] shape, char centerSymbol, Object[][] ingredientSpecs) {
        Map<Character, ItemStack> ingredients = buildIngredientMap(ingredientSpecs);
        // Put after the spec map is built, so it replaces any spec that uses the centre symbol.
        ingredients.put(centerSymbol, createNamedItem(
                Material.HEAVY_CORE,
                "§7Gem Core",
                Collections.singletonList("§7Used in the center of every gem recipe.")
        ));

        return new DisplayRecipe(
                gemType.name().toLowerCase(Locale.ROOT),
                "gems",
                gemType.getFormattedName(),
                gemManager.createGem(gemType, 1),
                shape,
                ingredients,
                Arrays.asList(
                        "§7Crafts a level 1 " + gemType.getDisplayName() + ".",
                        "§7Place a Gem Core in the center."
                ),
                Collections.singletonList("§7This recipe creates the base form of the gem.")
        );
    }

    /**
     * The centre cell holds a gadget core from gadgetManager, and the title comes from
     * gadgetManager.getGadgetName rather than the enum's formatted name.
     */
    private DisplayRecipe createGadgetRecipe(GadgetType gadgetType, String[] shape, char centerSymbol, Object[][] ingredientSpecs) {
        Map<Character, ItemStack> ingredients = buildIngredientMap(ingredientSpecs);
        ingredients.put(centerSymbol, gadgetManager.createGadgetCore());

        return new DisplayRecipe(
                gadgetType.name().toLowerCase(Locale.ROOT),
                "gadgets",
                gadgetManager.getGadgetName(gadgetType),
                gadgetManager.createGadget(gadgetType),
                shape,
                ingredients,
                Arrays.asList(
                        "§7Crafts the matching gadget.",
                        "§7Use a Gadget Core in the center."
                ),
                Arrays.asList(
                        "§7Bind the finished gadget into any gem.",
                        "§7Then use shift-right-click on the gem to activate it."
                )
        );
    }

    /**
     * Both the centre and the result are emeralds named for the level, not gems. For example,
     * fromLevel 2 and toLevel 3 give "Any Level 2 Gem" in the centre and "Any Gem -> Level 3" as
     * the output.
     */
    private DisplayRecipe createUpgradeRecipe(String id, int fromLevel, int toLevel, String[] shape, char centerSymbol, Object[][] ingredientSpecs) {
        Map<Character, ItemStack> ingredients = buildIngredientMap(ingredientSpecs);
        ingredients.put(centerSymbol, createNamedItem(
                Material.EMERALD,
                "§aAny Level " + fromLevel + " Gem",
                Arrays.asList(
                        "§7Use the gem you want to upgrade.",
                        "§7The gem type stays the same."
                )
        ));

        ItemStack result = createNamedItem(
                Material.EMERALD,
                "§bAny Gem -> Level " + toLevel,
                Arrays.asList(
                        "§7Output keeps the same gem type.",
                        "§7Only the level changes to " + toLevel + "."
                )
        );

        return new DisplayRecipe(
                id,
                "upgrading",
                "§bUpgrade to Level " + toLevel,
                result,
                shape,
                ingredients,
                Arrays.asList(
                        "§7Requires a level " + fromLevel + " gem in the center.",
                        "§7Crafts the same gem at level " + toLevel + "."
                ),
                Collections.singletonList("§7Use this exact layout around your current gem.")
        );
    }

    // Each spec is {symbol, candidate material names}; the first material that exists is shown, else a barrier.
    private Map<Character, ItemStack> buildIngredientMap(Object[][] ingredientSpecs) {
        // LinkedHashMap keeps symbols in spec order. Element 0 of each spec must be a Character
        // and element 1 a String[]; other types fail with ClassCastException at the casts.
        Map<Character, ItemStack> ingredients = new LinkedHashMap<>();
        for (Object[] ingredientSpec : ingredientSpecs) {
            char symbol = (Character) ingredientSpec[0];
            String[] candidates = (String[]) ingredientSpec[1];
            Material material = resolveMaterial(candidates);
            if (material == null) {
                material = Material.BARRIER;
            }
            // The name comes from the material actually resolved, so an unresolved ingredient
            // shows "Barrier" while its lore still lists the requested names. For
            // {"WITHER_SKELETON_SKULL", "WITHER_SKULL"} the first name is tried first and, if it
            // resolves, shows as "Wither Skeleton Skull".
            String displayName = "§f" + formatMaterialName(material.name());
            ingredients.put(symbol, createNamedItem(material, displayName, buildAlternativeLore(candidates)));
        }
        return ingredients;
    }

    /**
     * One candidate gives the single line "Ingredient". More give a header plus one bullet per
     * candidate whether or not that material resolves, for example "- Resin Ingot" and "- Resin
     * Brick".
     */
    private List<String> buildAlternativeLore(String[] candidates) {
        if (candidates.length <= 1) {
            return Collections.singletonList("§7Ingredient");
        }

        List<String> lore = new ArrayList<>();
        lore.add("§7Accepts any of these:");
        for (String candidate : candidates) {
            lore.add("§8- §7" + formatMaterialName(candidate));
        }
        return lore;
    }

    /**
     * Candidates are tried in order through Material.matchMaterial and the first match wins; null
     * when none match, including for an empty array.
     */
    private Material resolveMaterial(String... candidates) {
        for (String candidate : candidates) {
            Material material = Material.matchMaterial(candidate);
            if (material != null) {
                return material;
            }
        }
        return null;
    }

    /**
     * The category must already be normalized, and unknown values return null before any search.
     * Within the list, the first recipe whose id equals recipeId ignoring case is returned; a null
     * recipeId matches none.
     */
    private DisplayRecipe getRecipe(String category, String recipeId) {
        List<DisplayRecipe> source;
        switch (category) {
            case "gems":
                source = gemRecipes;
                break;
            case "gadgets":
                source = gadgetRecipes;
                break;
            case "upgrading":
                source = upgradeRecipes;
                break;
            default:
                return null;
        }

        for (DisplayRecipe recipe : source) {
            if (recipe.id.equalsIgnoreCase(recipeId)) {
                return recipe;
            }
        }
        return null;
    }

    /**
     * Lower-cases with Locale.ROOT and folds "upgrade" and "upgrades" into "upgrading"; null
     * becomes "", which matches no category.
     */
    private String normalizeCategory(String category) {
        if (category == null) {
            return "";
        }

        String normalized = category.toLowerCase(Locale.ROOT);
        if (normalized.equals("upgrade") || normalized.equals("upgrades")) {
            return "upgrading";
        }
        return normalized;
    }

    /**
     * Reads the tag as a string; null when the item is null, has no meta or lacks the key.
     */
    private String getStringTag(ItemStack item, NamespacedKey key) {
        if (item == null || !item.hasItemMeta()) {
            return null;
        }
        return item.getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.STRING);
    }

    private ItemStack createNamedItem(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            meta.setLore(new ArrayList<>(lore));
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * "gadgets" becomes "Gadgets"; null or empty gives "Menu".
     */
    private String capitalize(String value) {
        if (value == null || value.isEmpty()) {
            return "Menu";
        }
        return Character.toUpperCase(value.charAt(0)) + value.substring(1);
    }

    /**
     * Turns an enum-style name into title case, for example "DISC_FRAGMENT_5" becomes "Disc
     * Fragment 5". Empty pieces from doubled underscores are skipped, so words stay separated by a
     * single space.
     */
    private String formatMaterialName(String raw) {
        String lower = raw.toLowerCase(Locale.ROOT).replace('_', ' ');
        String[] parts = lower.split(" ");
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part.isEmpty()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return builder.toString();
    }

    /**
     * Holds one displayed recipe; its fields are final and keep the lists and arrays as passed in.
     * Id and category together identify a recipe, since ids repeat across categories.
     */
    private static class DisplayRecipe {
        /**
         * The id is matched ignoring case in getRecipe; the category is one of "gems", "gadgets"
         * or "upgrading" and drives the detail page's Back button.
         */
        private final String id;
        private final String category;
        private final String title;
        private final ItemStack result;
        /**
         * Rows of symbols read in order into GRID_SLOTS; a symbol missing from ingredients shows
         * as an empty cell.
         */
        private final String[] shape;
        private final Map<Character, ItemStack> ingredients;
        private final List<String> description;
        private final List<String> notes;

        private DisplayRecipe(String id, String category, String title, ItemStack result, String[] shape,
                              Map<Character, ItemStack> ingredients, List<String> description, List<String> notes) {
            this.id = id;
            this.category = category;
            this.title = title;
            this.result = result;
            this.shape = shape;
            this.ingredients = ingredients;
            this.description = description;
            this.notes = notes;
        }
    }
}
