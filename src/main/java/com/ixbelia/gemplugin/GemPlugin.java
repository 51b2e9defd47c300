/*
 * Serves as the plugin entry point. When the server enables it, it stores a static self-reference,
 * builds the shared managers, wires up commands, registers shaped crafting recipes for gem and
 * gadget items, and registers event listeners, with gadget and gem-upgrading features controlled
 * by two config toggles. Recipe results and core ingredients come from the gem and gadget
 * managers, so those managers must exist before any recipe is built. Every recipe resolves
 * material names through the same helper, which tries each name in turn and abandons the whole
 * recipe if a slot cannot be resolved. Registration replaces any recipe already held under the
 * same key.
 */
package com.ixbelia.gemplugin;

import com.ixbelia.gemplugin.abilities.GemAbilities;
import com.ixbelia.gemplugin.abilities.GemGadgetAbilities;
import com.ixbelia.gemplugin.commands.GemCommand;
import com.ixbelia.gemplugin.commands.GemRecipesCommand;
import com.ixbelia.gemplugin.commands.GiveGadgetCommand;
import com.ixbelia.gemplugin.commands.GiveGemCommand;
import com.ixbelia.gemplugin.commands.PluginReloadCommand;
import com.ixbelia.gemplugin.enums.GadgetType;
import com.ixbelia.gemplugin.enums.GemType;
import com.ixbelia.gemplugin.listeners.CraftingListener;
import com.ixbelia.gemplugin.listeners.DamageListener;
import com.ixbelia.gemplugin.listeners.DeathListener;
import com.ixbelia.gemplugin.listeners.GadgetBindingMenuListener;
import com.ixbelia.gemplugin.listeners.GadgetCraftingListener;
import com.ixbelia.gemplugin.listeners.GadgetEffectListener;
import com.ixbelia.gemplugin.listeners.GadgetListener;
import com.ixbelia.gemplugin.listeners.GemListener;
import com.ixbelia.gemplugin.listeners.ProtectiveCircleListener;
import com.ixbelia.gemplugin.listeners.RecipeGuiListener;
import com.ixbelia.gemplugin.managers.CooldownManager;
import com.ixbelia.gemplugin.managers.GadgetManager;
import com.ixbelia.gemplugin.managers.GemManager;
import com.ixbelia.gemplugin.managers.RecipeGuiManager;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main class for the GemPlugin.
 */
public class GemPlugin extends JavaPlugin {
    
    /**
     * Assigned at the start of onEnable and never cleared, so it is null until the server enables
     * the plugin and then refers to this object.
     */
    private static GemPlugin instance;
    /**
     * The six manager fields are filled only in onEnable, so their getters return null if called
     * before the plugin is enabled.
     */
    private CooldownManager cooldownManager;
    private GemManager gemManager;
    private GadgetManager gadgetManager;
    private GemAbilities gemAbilities;
    private GemGadgetAbilities gadgetAbilities;
    private RecipeGuiManager recipeGuiManager;
    
    /**
     * The order of steps matters: the instance and managers come first, the config is read after
     * the default file is saved, recipes are built from the managers, and listeners are registered
     * last.
     */
    @Override
    public void onEnable() {
        // Set before anything else is constructed, so constructors run later in this method can
        // already reach the plugin through getInstance.
        instance = this;
        
        // Bukkit's getCommand returns null for a name not declared in the plugin descriptor, so
        // this line and the later command lines depend on those declarations and would fail with a
        // NullPointerException otherwise.
        getCommand("gemplugin").setExecutor(new PluginReloadCommand());

        // Initialize managers
        cooldownManager = new CooldownManager();
        // The gem and gadget managers must be created before registerGemRecipes and
        // registerGadgetRecipes run, because those methods call createGem, createGemCore,
        // createGadget and createGadgetCore on them.
        gemManager = new GemManager();
        // Unlike the gem manager, the gadget manager, the gadget abilities and the recipe GUI
        // manager receive this plugin object directly.
        gadgetManager = new GadgetManager(this);
        gemAbilities = new GemAbilities();
        gadgetAbilities = new GemGadgetAbilities(this);
        recipeGuiManager = new RecipeGuiManager(this);

        // Save default config if it doesn't exist
        saveDefaultConfig();

        // Configuration toggles
        boolean doGadgets = getConfig().getBoolean("dogadgets", true);
        // Both toggles default to true when the key is missing. They are read after
        // saveDefaultConfig, so a fresh server first gets the bundled config written to disk.
        boolean doGemUpgrading = getConfig().getBoolean("dogemupgrading", true);
        
        // Register commands
        GemCommand gemCommand = new GemCommand();
        // One GemCommand object serves as both executor and tab completer, so any state it keeps
        // is shared between running the command and completing it.
        getCommand("gem").setExecutor(gemCommand);
        getCommand("gem").setTabCompleter(gemCommand);
        getCommand("givegem").setExecutor(new GiveGemCommand());
        getCommand("givegadget").setExecutor(new GiveGadgetCommand());
        getCommand("gemrecipes").setExecutor(new GemRecipesCommand());
        
        // Gem recipes are always registered, whatever the toggles say. Gadget recipes follow the
        // same dogadgets toggle that controls the gadget listeners below.
        registerGemRecipes();
        if (doGadgets) {
            registerGadgetRecipes();
        }
        
        // Register event listeners
        getServer().getPluginManager().registerEvents(new GemListener(), this);
        // These five listeners are always registered. The later groups depend on the two config
        // toggles.
        getServer().getPluginManager().registerEvents(new DamageListener(), this);
        getServer().getPluginManager().registerEvents(new ProtectiveCircleListener(), this);
        getServer().getPluginManager().registerEvents(new DeathListener(), this);
        getServer().getPluginManager().registerEvents(new RecipeGuiListener(), this);
        
        // With dogemupgrading set to false, no CraftingListener is registered. The gem recipes
        // above are still added.
        if (doGemUpgrading) {
            getServer().getPluginManager().registerEvents(new CraftingListener(), this);
        }
        // All four gadget listeners share the toggle that gates gadget recipes, so turning gadgets
        // off removes both the crafting and the runtime handling together.
        if (doGadgets) {
            getServer().getPluginManager().registerEvents(new GadgetListener(), this);
            getServer().getPluginManager().registerEvents(new GadgetCraftingListener(), this);
            getServer().getPluginManager().registerEvents(new GadgetBindingMenuListener(), this);
            getServer().getPluginManager().registerEvents(new GadgetEffectListener(), this);
        }
        
        // Logged only after every step above has finished. An exception earlier, such as a missing
        // command, stops this message from appearing.
        getLogger().info("GemPlugin has been enabled!");
    }
    
    /**
     * Recipes are not removed here. registerRecipe clears each key before adding it on the next
     * enable, so stale entries under these keys do not pile up.
     */
    @Override
    public void onDisable() {
        getLogger().info("GemPlugin has been disabled!");
    }
    
    /**
     * Get the instance of the plugin
     * @return The GemPlugin instance
     */
    public static GemPlugin getInstance() {
        // Returns null before onEnable has run.
        return instance;
    }
    
    /**
     * Get the cooldown manager
     * @return The CooldownManager instance
     */
    public CooldownManager getCooldownManager() {
        return cooldownManager;
    }
    
    /**
     * Get the gem manager
     * @return The GemManager instance
     */
    public GemManager getGemManager() {
        return gemManager;
    }
    
    /**
     * Get the gadget manager
     * @return The GadgetManager instance
     */
    public GadgetManager getGadgetManager() {
        return gadgetManager;
    }
    
    /**
     * Get the gem abilities handler
     * @return The GemAbilities instance
     */
    public GemAbilities getGemAbilities() {
        return gemAbilities;
    }
    
    /**
     * Get the gem gadget abilities handler
     * @return The GemGadgetAbilities instance
     */
    public GemGadgetAbilities getGadgetAbilities() {
        return gadgetAbilities;
    }

    /**
     * Get the recipe GUI manager
     * @return The RecipeGuiManager instance
     */
    public RecipeGuiManager getRecipeGuiManager() {
        return recipeGuiManager;
    }

    /**
     * Register crafting recipes for all gems
     */
    private void registerGemRecipes() {
        // Each call builds and registers one recipe on its own. A material that fails to resolve
        // skips only that recipe, and the remaining calls still run.
        registerGemCoreRecipe();
        registerFireGemRecipe();
        registerLavaGemRecipe();
        registerWaterGemRecipe();
        registerLightningGemRecipe();
        registerEnderGemRecipe();
        registerIceGemRecipe();
        registerGluttonyGemRecipe();
        registerShadowGemRecipe();
        registerAirGemRecipe();
        registerMiningGemRecipe();
        registerSandGemRecipe();
        registerIronGemRecipe();
        registerHealingGemRecipe();
        registerStrengthGemRecipe();
        registerPainGemRecipe();
        registerSpeedGemRecipe();
    }

    /**
     * Register crafting recipes for all gadgets
     */
    private void registerGadgetRecipes() {
        // The gadget core recipe comes first in this list. The gadget recipes do not depend on it
        // being registered, because each one matches its core slot against a freshly created core
        // item.
        registerGadgetCoreRecipe();

        // In each spec array, an entry pairs a shape symbol with candidate material names. Here
        // 'W' lists two names: if WITHER_SKELETON_SKULL resolves it is used and WITHER_SKULL is
        // never tried. 'C' is left out of the specs because registerGadgetRecipe fills it with the
        // core.
        registerGadgetRecipe(
                "fire_gadget_recipe",
                GadgetType.FIRE,
                new String[] {"RBR", "WCW", "NBN"},
                'C',
                new Object[][] {
                        {'R', new String[] {"RIB_ARMOR_TRIM_SMITHING_TEMPLATE"}},
                        {'B', new String[] {"BLAZE_ROD"}},
                        {'W', new String[] {"WITHER_SKELETON_SKULL", "WITHER_SKULL"}},
                        {'N', new String[] {"NETHERITE_INGOT"}}
                }
        );

        // 'R' falls back to RESIN_BRICK only when RESIN_INGOT does not resolve on the running
        // server. If neither name resolves, the lava gadget recipe is skipped with a warning.
        registerGadgetRecipe(
                "lava_gadget_recipe",
                GadgetType.LAVA,
                new String[] {"SSS", "MCM", "RBR"},
                'C',
                new Object[][] {
                        {'S', new String[] {"SNOUT_ARMOR_TRIM_SMITHING_TEMPLATE"}},
                        {'M', new String[] {"MAGMA_CREAM"}},
                        {'R', new String[] {"RESIN_INGOT", "RESIN_BRICK"}},
                        {'B', new String[] {"MAGMA_BLOCK"}}
                }
        );

        // 'H' appears once in the bottom-middle slot, and 'F' and 'N' fill the top-middle and the
        // middle-row sides around the core.
        registerGadgetRecipe(
                "water_gadget_recipe",
                GadgetType.WATER,
                new String[] {"TFT", "NCN", "PHP"},
                'C',
                new Object[][] {
                        {'T', new String[] {"TIDE_ARMOR_TRIM_SMITHING_TEMPLATE"}},
                        {'F', new String[] {"FISHING_ROD"}},
                        {'N', new String[] {"NAUTILUS_SHELL"}},
                        {'P', new String[] {"PRISMARINE_SHARD"}},
                        {'H', new String[] {"HEART_OF_THE_SEA"}}
                }
        );

        // 'G' here is a plain ghast tear and the core sits at 'C'. This differs from the gem
        // recipes, where 'G' often marks the core.
        registerGadgetRecipe(
                "lightning_gadget_recipe",
                GadgetType.LIGHTNING,
                new String[] {"BGB", "GCG", "LRL"},
                'C',
                new Object[][] {
                        {'B', new String[] {"BOLT_ARMOR_TRIM_SMITHING_TEMPLATE"}},
                        {'G', new String[] {"GHAST_TEAR"}},
                        {'L', new String[] {"COPPER_BLOCK"}},
                        {'R', new String[] {"LIGHTNING_ROD"}}
                }
        );

        registerGadgetRecipe(
                "ender_gadget_recipe",
                GadgetType.ENDER,
                new String[] {"SDS", "HCH", "PEP"},
                'C',
                new Object[][] {
                        {'S', new String[] {"SPIRE_ARMOR_TRIM_SMITHING_TEMPLATE"}},
                        {'D', new String[] {"DRAGON_BREATH"}},
                        {'H', new String[] {"DRAGON_HEAD"}},
                        {'P', new String[] {"PHANTOM_MEMBRANE"}},
                        {'E', new String[] {"ELYTRA"}}
                }
        );

        // The amethyst symbol 'A' fills four slots, both sides of the middle and bottom rows,
        // while 'M' takes only the bottom centre.
        registerGadgetRecipe(
                "ice_gadget_recipe",
                GadgetType.ICE,
                new String[] {"BDB", "ACA", "AMA"},
                'C',
                new Object[][] {
                        {'B', new String[] {"BLUE_ICE"}},
                        {'D', new String[] {"POINTED_DRIPSTONE", "DRIPSTONE"}},
                        {'A', new String[] {"AMETHYST_SHARD"}},
                        {'M', new String[] {"MUSIC_DISC_CREATOR"}}
                }
        );

        // Six symbols fill every slot except the centre. The bottom row "END" places the emerald
        // block, netherite ingot and diamond block from left to right.
        registerGadgetRecipe(
                "gluttony_gadget_recipe",
                GadgetType.GLUTTONY,
                new String[] {"RTR", "BCB", "END"},
                'C',
                new Object[][] {
                        {'R', new String[] {"RABBIT_FOOT"}},
                        {'T', new String[] {"TURTLE_HELMET"}},
                        {'B', new String[] {"BUNDLE"}},
                        {'E', new String[] {"EMERALD_BLOCK"}},
                        {'N', new String[] {"NETHERITE_INGOT"}},
                        {'D', new String[] {"DIAMOND_BLOCK"}}
                }
        );

        registerGadgetRecipe(
                "shadow_gadget_recipe",
                GadgetType.SHADOW,
                new String[] {"FWF", "ECE", "FPF"},
                'C',
                new Object[][] {
                        {'F', new String[] {"DISC_FRAGMENT_5"}},
                        {'W', new String[] {"WARD_ARMOR_TRIM_SMITHING_TEMPLATE"}},
                        {'E', new String[] {"ECHO_SHARD"}},
                        {'P', new String[] {"ENDER_PEARL"}}
                }
        );

        // The side slots of the middle row differ, with a trident on the left and a mace on the
        // right, so the shape is not mirror-symmetric.
        registerGadgetRecipe(
                "air_gadget_recipe",
                GadgetType.AIR,
                new String[] {"FFF", "TCM", "BBB"},
                'C',
                new Object[][] {
                        {'F', new String[] {"FLOW_ARMOR_TRIM_SMITHING_TEMPLATE"}},
                        {'T', new String[] {"TRIDENT"}},
                        {'M', new String[] {"MACE"}},
                        {'B', new String[] {"BREEZE_ROD"}}
                }
        );

        registerGadgetRecipe(
                "mining_gadget_recipe",
                GadgetType.MINING,
                new String[] {"WWW", "NCP", "UUU"},
                'C',
                new Object[][] {
                        {'W', new String[] {"WILD_ARMOR_TRIM_SMITHING_TEMPLATE"}},
                        {'N', new String[] {"NETHERITE_INGOT"}},
                        {'P', new String[] {"NETHERITE_PICKAXE"}},
                        {'U', new String[] {"NETHERITE_UPGRADE_SMITHING_TEMPLATE"}}
                }
        );

        registerGadgetRecipe(
                "sand_gadget_recipe",
                GadgetType.SAND,
                new String[] {"TOT", "TCT", "WSW"},
                'C',
                new Object[][] {
                        {'T', new String[] {"GHAST_TEAR"}},
                        {'O', new String[] {"SOUL_SAND"}},
                        {'W', new String[] {"WAYFINDER_ARMOR_TRIM_SMITHING_TEMPLATE"}},
                        {'S', new String[] {"SAND"}}
                }
        );

        registerGadgetRecipe(
                "iron_gadget_recipe",
                GadgetType.IRON,
                new String[] {"ISI", "HCT", "ISI"},
                'C',
                new Object[][] {
                        {'I', new String[] {"IRON_BLOCK"}},
                        {'S', new String[] {"SENTRY_ARMOR_TRIM_SMITHING_TEMPLATE"}},
                        {'H', new String[] {"SHIELD"}},
                        {'T', new String[] {"TOTEM_OF_UNDYING"}}
                }
        );

        // Only three specs are needed because 'A' covers four slots. With 'C' in the centre, the
        // three specs plus the core fill all nine positions.
        registerGadgetRecipe(
                "healing_gadget_recipe",
                GadgetType.HEALING,
                new String[] {"HAH", "ACA", "OAO"},
                'C',
                new Object[][] {
                        {'H', new String[] {"HONEY_BLOCK"}},
                        {'A', new String[] {"ENCHANTED_GOLDEN_APPLE"}},
                        {'O', new String[] {"HOST_ARMOR_TRIM_SMITHING_TEMPLATE"}}
                }
        );

        registerGadgetRecipe(
                "strength_gadget_recipe",
                GadgetType.STRENGTH,
                new String[] {"TDT", "SCA", "EEE"},
                'C',
                new Object[][] {
                        {'T', new String[] {"TOTEM_OF_UNDYING"}},
                        {'D', new String[] {"DUNE_ARMOR_TRIM_SMITHING_TEMPLATE"}},
                        {'S', new String[] {"NETHERITE_SWORD"}},
                        {'A', new String[] {"NETHERITE_AXE"}},
                        {'E', new String[] {"ENCHANTED_GOLDEN_APPLE"}}
                }
        );

        // The core symbol is 'L' here because 'C' is already taken by the end crystal. The centre
        // slot therefore holds the gadget core.
        registerGadgetRecipe(
                "pain_gadget_recipe",
                GadgetType.PAIN,
                new String[] {"TCT", "OLO", "TCT"},
                'L',
                new Object[][] {
                        {'T', new String[] {"TNT_MINECART"}},
                        {'C', new String[] {"END_CRYSTAL"}},
                        {'O', new String[] {"TOTEM_OF_UNDYING"}}
                }
        );

        // Boots on the left and a feather on the right flank the core, and vex templates fill the
        // four corners.
        registerGadgetRecipe(
                "speed_gadget_recipe",
                GadgetType.SPEED,
                new String[] {"VSV", "BCF", "VSV"},
                'C',
                new Object[][] {
                        {'V', new String[] {"VEX_ARMOR_TRIM_SMITHING_TEMPLATE"}},
                        {'S', new String[] {"SUGAR"}},
                        {'B', new String[] {"NETHERITE_BOOTS"}},
                        {'F', new String[] {"FEATHER"}}
                }
        );
    }

    /**
     * Register the gadget core recipe.
     */
    private void registerGadgetCoreRecipe() {
        // The result item is a gadget core built by the gadget manager, and every gadget recipe
        // later asks for a fresh copy of this item as its core ingredient.
        ShapedRecipe recipe = new ShapedRecipe(
                new NamespacedKey(this, "gadget_core_recipe"),
                gadgetManager.createGadgetCore()
        );
        recipe.shape("NNN", "SWS", "DDD");
        // Each ingredient line returns on failure, so the recipe is never registered half-filled.
        // setIngredientMaterial has already logged which names failed.
        if (!setIngredientMaterial(recipe, 'N', "gadget_core_recipe", "NETHERITE_INGOT")) return;
        if (!setIngredientMaterial(recipe, 'S', "gadget_core_recipe", "NAUTILUS_SHELL")) return;
        if (!setIngredientMaterial(recipe, 'W', "gadget_core_recipe", "WITHER_SKELETON_SKULL", "WITHER_SKULL")) return;
        if (!setIngredientMaterial(recipe, 'D', "gadget_core_recipe", "DIAMOND_BLOCK")) return;
        registerRecipe(recipe);
    }

    /**
     * Register a gadget recipe that combines item stacks around the gadget core.
     *
     * @param recipeKey Unique recipe key
     * @param gadgetType The gadget to craft
     * @param shape 3x3 crafting shape
     * @param coreSymbol Symbol in the shape that stands for the gadget core
     * @param ingredientSpecs Symbol mappings with material name candidates
     */
    private void registerGadgetRecipe(String recipeKey, GadgetType gadgetType,
                                      String[] shape, char coreSymbol,
                                      Object[][] ingredientSpecs) {
        // The result is whatever createGadget returns for the given type, and it is built once
        // here at registration time.
        ShapedRecipe recipe = new ShapedRecipe(
                new NamespacedKey(this, recipeKey),
                gadgetManager.createGadget(gadgetType)
        );
        // The shape has to be set before any setIngredient call, since Bukkit rejects a symbol
        // that does not appear in the current shape.
        recipe.shape(shape);

        // Each spec is expected to be a two-element array holding a Character and a String array.
        // Another layout throws a ClassCastException or an ArrayIndexOutOfBoundsException while
        // the plugin is enabling.
        for (Object[] ingredientSpec : ingredientSpecs) {
            char symbol = (char) ingredientSpec[0];
            String[] materialCandidates = (String[]) ingredientSpec[1];
            // An unresolved material returns here, before the core is set and before registration.
            // Specs after the failed one are not checked, so only the first missing material is
            // logged.
            if (!setIngredientMaterial(recipe, symbol, recipeKey, materialCandidates)) return;
        }

        // ExactChoice matches the full item, metadata included. A plain item of the same material
        // as the core does not satisfy this slot; only an item equal to createGadgetCore's output
        // does.
        recipe.setIngredient(coreSymbol, new RecipeChoice.ExactChoice(gadgetManager.createGadgetCore()));
        // Reached only after every spec resolved.
        registerRecipe(recipe);
    }
    
    /**
     * Register the gem core recipe.
     */
    private void registerGemCoreRecipe() {
        // The gem core is crafted purely from vanilla materials, and all sixteen gem recipes
        // require an exact copy of its result.
        ShapedRecipe recipe = new ShapedRecipe(
            new NamespacedKey(this, "gem_core_recipe"), 
            gemManager.createGemCore()
        );
        // The middle row wraps the heavy core at 'H' between two wither skulls. Nautilus shells
        // take the corners and netherite the top and bottom centres.
        recipe.shape("NSN", "WHW", "NSN");
        if (!setIngredientMaterial(recipe, 'N', "gem_core_recipe", "NAUTILUS_SHELL")) return;
        if (!setIngredientMaterial(recipe, 'S', "gem_core_recipe", "NETHERITE_INGOT")) return;
        // Either skull name may resolve. The first one that does is used, and the recipe fails
        // only if neither is known to the server.
        if (!setIngredientMaterial(recipe, 'W', "gem_core_recipe", "WITHER_SKELETON_SKULL", "WITHER_SKULL")) return;
        if (!setIngredientMaterial(recipe, 'H', "gem_core_recipe", "HEAVY_CORE")) return;
        registerRecipe(recipe);
    }
    
    /**
     * Register the fire gem crafting recipe.
     */
    private void registerFireGemRecipe() {
        // Every gem recipe here passes 1 as the second argument to createGem.
        ShapedRecipe recipe = new ShapedRecipe(
            new NamespacedKey(this, "fire_gem_recipe"), 
            gemManager.createGem(GemType.FIRE, 1)
        );
        recipe.shape("RBR", "WGW", "NBN");
        if (!setIngredientMaterial(recipe, 'R', "fire_gem_recipe", "RIB_ARMOR_TRIM_SMITHING_TEMPLATE")) return;
        if (!setIngredientMaterial(recipe, 'B', "fire_gem_recipe", "BLAZE_ROD")) return;
        if (!setIngredientMaterial(recipe, 'W', "fire_gem_recipe", "WITHER_SKELETON_SKULL", "WITHER_SKULL")) return;
        if (!setIngredientMaterial(recipe, 'N', "fire_gem_recipe", "NETHERITE_INGOT")) return;
        // The core slot uses ExactChoice, so it needs the gem core item itself and not any item of
        // the same material.
        recipe.setIngredient('G', new RecipeChoice.ExactChoice(gemManager.createGemCore()));
        registerRecipe(recipe);
    }
    
    /**
     * Register the speed gem crafting recipe.
     */
    private void registerSpeedGemRecipe() {
        // The layout matches the speed gadget recipe, but the centre uses the gem core instead of
        // the gadget core, so the two recipes need different core items.
        ShapedRecipe recipe = new ShapedRecipe(
            new NamespacedKey(this, "speed_gem_recipe"), 
            gemManager.createGem(GemType.SPEED, 1)
        );
        recipe.shape("VSV", "BGF", "VSV");
        if (!setIngredientMaterial(recipe, 'V', "speed_gem_recipe", "VEX_ARMOR_TRIM_SMITHING_TEMPLATE")) return;
        if (!setIngredientMaterial(recipe, 'S', "speed_gem_recipe", "SUGAR")) return;
        if (!setIngredientMaterial(recipe, 'B', "speed_gem_recipe", "NETHERITE_BOOTS")) return;
        if (!setIngredientMaterial(recipe, 'F', "speed_gem_recipe", "FEATHER")) return;
        recipe.setIngredient('G', new RecipeChoice.ExactChoice(gemManager.createGemCore()));
        registerRecipe(recipe);
    }
    
    /**
     * Register the lava gem crafting recipe.
     */
    private void registerLavaGemRecipe() {
        ShapedRecipe recipe = new ShapedRecipe(
            new NamespacedKey(this, "lava_gem_recipe"), 
            gemManager.createGem(GemType.LAVA, 1)
        );
        recipe.shape("SSS", "MGM", "RBR");
        if (!setIngredientMaterial(recipe, 'S', "lava_gem_recipe", "SNOUT_ARMOR_TRIM_SMITHING_TEMPLATE")) return;
        if (!setIngredientMaterial(recipe, 'M', "lava_gem_recipe", "MAGMA_CREAM")) return;
        if (!setIngredientMaterial(recipe, 'R', "lava_gem_recipe", "RESIN_INGOT", "RESIN_BRICK")) return;
        if (!setIngredientMaterial(recipe, 'B', "lava_gem_recipe", "MAGMA_BLOCK")) return;
        recipe.setIngredient('G', new RecipeChoice.ExactChoice(gemManager.createGemCore()));
        registerRecipe(recipe);
    }
    
    /**
     * Register the water gem crafting recipe.
     */
    private void registerWaterGemRecipe() {
        ShapedRecipe recipe = new ShapedRecipe(
            new NamespacedKey(this, "water_gem_recipe"), 
            gemManager.createGem(GemType.WATER, 1)
        );
        recipe.shape("TFT", "NGN", "PHP");
        if (!setIngredientMaterial(recipe, 'T', "water_gem_recipe", "TIDE_ARMOR_TRIM_SMITHING_TEMPLATE")) return;
        if (!setIngredientMaterial(recipe, 'F', "water_gem_recipe", "FISHING_ROD")) return;
        if (!setIngredientMaterial(recipe, 'N', "water_gem_recipe", "NAUTILUS_SHELL")) return;
        if (!setIngredientMaterial(recipe, 'P', "water_gem_recipe", "PRISMARINE_SHARD")) return;
        if (!setIngredientMaterial(recipe, 'H', "water_gem_recipe", "HEART_OF_THE_SEA")) return;
        recipe.setIngredient('G', new RecipeChoice.ExactChoice(gemManager.createGemCore()));
        registerRecipe(recipe);
    }
    
    /**
     * Register the lightning gem crafting recipe.
     */
    private void registerLightningGemRecipe() {
        ShapedRecipe recipe = new ShapedRecipe(
            new NamespacedKey(this, "lightning_gem_recipe"), 
            gemManager.createGem(GemType.LIGHTNING, 1)
        );
        // 'G' stands for ghast tear in this shape, and the gem core is placed at 'C', the centre.
        recipe.shape("BGB", "GCG", "LRL");
        if (!setIngredientMaterial(recipe, 'B', "lightning_gem_recipe", "BOLT_ARMOR_TRIM_SMITHING_TEMPLATE")) return;
        if (!setIngredientMaterial(recipe, 'G', "lightning_gem_recipe", "GHAST_TEAR")) return;
        if (!setIngredientMaterial(recipe, 'L', "lightning_gem_recipe", "COPPER_BLOCK")) return;
        if (!setIngredientMaterial(recipe, 'R', "lightning_gem_recipe", "LIGHTNING_ROD")) return;
        // The core symbol is 'C' here, unlike most gem recipes, which use 'G'.
        recipe.setIngredient('C', new RecipeChoice.ExactChoice(gemManager.createGemCore()));
        registerRecipe(recipe);
    }
    
    /**
     * Register the ender gem crafting recipe.
     */
    private void registerEnderGemRecipe() {
        ShapedRecipe recipe = new ShapedRecipe(
            new NamespacedKey(this, "ender_gem_recipe"), 
            gemManager.createGem(GemType.ENDER, 1)
        );
        recipe.shape("SDS", "HGH", "PEP");
        if (!setIngredientMaterial(recipe, 'S', "ender_gem_recipe", "SPIRE_ARMOR_TRIM_SMITHING_TEMPLATE")) return;
        if (!setIngredientMaterial(recipe, 'D', "ender_gem_recipe", "DRAGON_BREATH")) return;
        if (!setIngredientMaterial(recipe, 'H', "ender_gem_recipe", "DRAGON_HEAD")) return;
        if (!setIngredientMaterial(recipe, 'P', "ender_gem_recipe", "PHANTOM_MEMBRANE")) return;
        if (!setIngredientMaterial(recipe, 'E', "ender_gem_recipe", "ELYTRA")) return;
        recipe.setIngredient('G', new RecipeChoice.ExactChoice(gemManager.createGemCore()));
        registerRecipe(recipe);
    }
    
    /**
     * Register the ice gem crafting recipe.
     */
    private void registerIceGemRecipe() {
        ShapedRecipe recipe = new ShapedRecipe(
            new NamespacedKey(this, "ice_gem_recipe"), 
            gemManager.createGem(GemType.ICE, 1)
        );
        // The centre 'C' is the gem core. 'A' fills four slots and 'M' holds the bottom centre.
        recipe.shape("BDB", "ACA", "AMA");
        if (!setIngredientMaterial(recipe, 'B', "ice_gem_recipe", "BLUE_ICE")) return;
        if (!setIngredientMaterial(recipe, 'D', "ice_gem_recipe", "POINTED_DRIPSTONE", "DRIPSTONE")) return;
        if (!setIngredientMaterial(recipe, 'A', "ice_gem_recipe", "AMETHYST_SHARD")) return;
        if (!setIngredientMaterial(recipe, 'M', "ice_gem_recipe", "MUSIC_DISC_CREATOR")) return;
        recipe.setIngredient('C', new RecipeChoice.ExactChoice(gemManager.createGemCore()));
        registerRecipe(recipe);
    }
    
    /**
     * Register the gluttony gem crafting recipe.
     */
    private void registerGluttonyGemRecipe() {
        ShapedRecipe recipe = new ShapedRecipe(
            new NamespacedKey(this, "gluttony_gem_recipe"), 
            gemManager.createGem(GemType.GLUTTONY, 1)
        );
        // The bottom row "END" reads emerald block, netherite ingot, diamond block, and the core
        // sits at 'G' in the centre.
        recipe.shape("RTR", "BGB", "END");
        if (!setIngredientMaterial(recipe, 'R', "gluttony_gem_recipe", "RABBIT_FOOT")) return;
        if (!setIngredientMaterial(recipe, 'T', "gluttony_gem_recipe", "TURTLE_HELMET")) return;
        if (!setIngredientMaterial(recipe, 'B', "gluttony_gem_recipe", "BUNDLE")) return;
        if (!setIngredientMaterial(recipe, 'E', "gluttony_gem_recipe", "EMERALD_BLOCK")) return;
        if (!setIngredientMaterial(recipe, 'N', "gluttony_gem_recipe", "NETHERITE_INGOT")) return;
        if (!setIngredientMaterial(recipe, 'D', "gluttony_gem_recipe", "DIAMOND_BLOCK")) return;
        recipe.setIngredient('G', new RecipeChoice.ExactChoice(gemManager.createGemCore()));
        registerRecipe(recipe);
    }
    
    /**
     * Register the shadow gem crafting recipe.
     */
    private void registerShadowGemRecipe() {
        ShapedRecipe recipe = new ShapedRecipe(
            new NamespacedKey(this, "shadow_gem_recipe"), 
            gemManager.createGem(GemType.SHADOW, 1)
        );
        // Disc fragments fill all four corners around a centre core, with echo shards on either
        // side.
        recipe.shape("FWF", "EGE", "FPF");
        if (!setIngredientMaterial(recipe, 'F', "shadow_gem_recipe", "DISC_FRAGMENT_5")) return;
        if (!setIngredientMaterial(recipe, 'W', "shadow_gem_recipe", "WARD_ARMOR_TRIM_SMITHING_TEMPLATE")) return;
        if (!setIngredientMaterial(recipe, 'E', "shadow_gem_recipe", "ECHO_SHARD")) return;
        if (!setIngredientMaterial(recipe, 'P', "shadow_gem_recipe", "ENDER_PEARL")) return;
        recipe.setIngredient('G', new RecipeChoice.ExactChoice(gemManager.createGemCore()));
        registerRecipe(recipe);
    }
    
    /**
     * Register the air gem crafting recipe.
     */
    private void registerAirGemRecipe() {
        ShapedRecipe recipe = new ShapedRecipe(
            new NamespacedKey(this, "air_gem_recipe"), 
            gemManager.createGem(GemType.AIR, 1)
        );
        recipe.shape("FFF", "TGM", "BBB");
        if (!setIngredientMaterial(recipe, 'F', "air_gem_recipe", "FLOW_ARMOR_TRIM_SMITHING_TEMPLATE")) return;
        if (!setIngredientMaterial(recipe, 'T', "air_gem_recipe", "TRIDENT")) return;
        if (!setIngredientMaterial(recipe, 'M', "air_gem_recipe", "MACE")) return;
        if (!setIngredientMaterial(recipe, 'B', "air_gem_recipe", "BREEZE_ROD")) return;
        recipe.setIngredient('G', new RecipeChoice.ExactChoice(gemManager.createGemCore()));
        registerRecipe(recipe);
    }
    
    /**
     * Register the mining gem crafting recipe.
     */
    private void registerMiningGemRecipe() {
        ShapedRecipe recipe = new ShapedRecipe(
            new NamespacedKey(this, "mining_gem_recipe"), 
            gemManager.createGem(GemType.MINING, 1)
        );
        // The top and bottom rows are each made of one repeated template, and the pickaxe sits
        // right of the core.
        recipe.shape("WWW", "NGP", "UUU");
        if (!setIngredientMaterial(recipe, 'W', "mining_gem_recipe", "WILD_ARMOR_TRIM_SMITHING_TEMPLATE")) return;
        if (!setIngredientMaterial(recipe, 'N', "mining_gem_recipe", "NETHERITE_INGOT")) return;
        if (!setIngredientMaterial(recipe, 'P', "mining_gem_recipe", "NETHERITE_PICKAXE")) return;
        if (!setIngredientMaterial(recipe, 'U', "mining_gem_recipe", "NETHERITE_UPGRADE_SMITHING_TEMPLATE")) return;
        recipe.setIngredient('G', new RecipeChoice.ExactChoice(gemManager.createGemCore()));
        registerRecipe(recipe);
    }
    
    /**
     * Register the sand gem crafting recipe.
     */
    private void registerSandGemRecipe() {
        ShapedRecipe recipe = new ShapedRecipe(
            new NamespacedKey(this, "sand_gem_recipe"), 
            gemManager.createGem(GemType.SAND, 1)
        );
        // 'T' is a ghast tear filling four slots, and 'S' is plain sand in the bottom centre,
        // distinct from the soul sand at 'O'.
        recipe.shape("TOT", "TCT", "WSW");
        if (!setIngredientMaterial(recipe, 'T', "sand_gem_recipe", "GHAST_TEAR")) return;
        if (!setIngredientMaterial(recipe, 'O', "sand_gem_recipe", "SOUL_SAND")) return;
        if (!setIngredientMaterial(recipe, 'W', "sand_gem_recipe", "WAYFINDER_ARMOR_TRIM_SMITHING_TEMPLATE")) return;
        if (!setIngredientMaterial(recipe, 'S', "sand_gem_recipe", "SAND")) return;
        recipe.setIngredient('C', new RecipeChoice.ExactChoice(gemManager.createGemCore()));
        registerRecipe(recipe);
    }
    
    /**
     * Register the iron gem crafting recipe.
     */
    private void registerIronGemRecipe() {
        ShapedRecipe recipe = new ShapedRecipe(
            new NamespacedKey(this, "iron_gem_recipe"), 
            gemManager.createGem(GemType.IRON, 1)
        );
        // 'H' is a shield and 'T' a totem here. The core is at 'C' in the centre.
        recipe.shape("ISI", "HCT", "ISI");
        if (!setIngredientMaterial(recipe, 'I', "iron_gem_recipe", "IRON_BLOCK")) return;
        if (!setIngredientMaterial(recipe, 'S', "iron_gem_recipe", "SENTRY_ARMOR_TRIM_SMITHING_TEMPLATE")) return;
        if (!setIngredientMaterial(recipe, 'H', "iron_gem_recipe", "SHIELD")) return;
        if (!setIngredientMaterial(recipe, 'T', "iron_gem_recipe", "TOTEM_OF_UNDYING")) return;
        recipe.setIngredient('C', new RecipeChoice.ExactChoice(gemManager.createGemCore()));
        registerRecipe(recipe);
    }
    
    /**
     * Register the healing gem crafting recipe.
     */
    private void registerHealingGemRecipe() {
        ShapedRecipe recipe = new ShapedRecipe(
            new NamespacedKey(this, "healing_gem_recipe"), 
            gemManager.createGem(GemType.HEALING, 1)
        );
        // As in the healing gadget recipe, 'A' covers four slots, so three material lookups plus
        // the core fill the grid.
        recipe.shape("HAH", "AGA", "OAO");
        if (!setIngredientMaterial(recipe, 'H', "healing_gem_recipe", "HONEY_BLOCK")) return;
        if (!setIngredientMaterial(recipe, 'A', "healing_gem_recipe", "ENCHANTED_GOLDEN_APPLE")) return;
        if (!setIngredientMaterial(recipe, 'O', "healing_gem_recipe", "HOST_ARMOR_TRIM_SMITHING_TEMPLATE")) return;
        recipe.setIngredient('G', new RecipeChoice.ExactChoice(gemManager.createGemCore()));
        registerRecipe(recipe);
    }
    
    /**
     * Register the strength gem crafting recipe.
     */
    private void registerStrengthGemRecipe() {
        ShapedRecipe recipe = new ShapedRecipe(
            new NamespacedKey(this, "strength_gem_recipe"), 
            gemManager.createGem(GemType.STRENGTH, 1)
        );
        // The core is at 'C'. Golden apples at 'E' fill the whole bottom row.
        recipe.shape("TDT", "SCA", "EEE");
        if (!setIngredientMaterial(recipe, 'T', "strength_gem_recipe", "TOTEM_OF_UNDYING")) return;
        if (!setIngredientMaterial(recipe, 'D', "strength_gem_recipe", "DUNE_ARMOR_TRIM_SMITHING_TEMPLATE")) return;
        if (!setIngredientMaterial(recipe, 'S', "strength_gem_recipe", "NETHERITE_SWORD")) return;
        if (!setIngredientMaterial(recipe, 'A', "strength_gem_recipe", "NETHERITE_AXE")) return;
        if (!setIngredientMaterial(recipe, 'E', "strength_gem_recipe", "ENCHANTED_GOLDEN_APPLE")) return;
        recipe.setIngredient('C', new RecipeChoice.ExactChoice(gemManager.createGemCore()));
        registerRecipe(recipe);
    }
    
    /**
     * Register the pain gem crafting recipe.
     */
    private void registerPainGemRecipe() {
        ShapedRecipe recipe = new ShapedRecipe(
            new NamespacedKey(this, "pain_gem_recipe"), 
            gemManager.createGem(GemType.PAIN, 1)
        );
        // This gem version uses 'G' for the core and 'C' for end crystals, while the pain gadget
        // recipe moves the core to 'L'.
        recipe.shape("TCT", "OGO", "TCT");
        if (!setIngredientMaterial(recipe, 'T', "pain_gem_recipe", "TNT_MINECART")) return;
        if (!setIngredientMaterial(recipe, 'C', "pain_gem_recipe", "END_CRYSTAL")) return;
        if (!setIngredientMaterial(recipe, 'O', "pain_gem_recipe", "TOTEM_OF_UNDYING")) return;
        recipe.setIngredient('G', new RecipeChoice.ExactChoice(gemManager.createGemCore()));
        registerRecipe(recipe);
    }

    /**
     * Tries the names in order and returns the first one Bukkit's matchMaterial recognises, or
     * null when none does or no names are given. For example, given "POINTED_DRIPSTONE" and
     * "DRIPSTONE", the second name is looked up only if the first returns null.
     */
    private Material resolveMaterial(String... candidates) {
        for (String candidate : candidates) {
            Material material = Material.matchMaterial(candidate);
            if (material != null) return material;
        }
        return null;
    }

    /**
     * Returns false when no candidate resolves, after logging the recipe name and all tried names
     * joined with "/", for example "RESIN_INGOT/RESIN_BRICK". Callers must stop building that
     * recipe when it returns false; on true the symbol is already set.
     */
    private boolean setIngredientMaterial(ShapedRecipe recipe, char symbol, String recipeName,
                                          String... materialCandidates) {
        Material material = resolveMaterial(materialCandidates);
        if (material == null) {
            getLogger().warning("Skipping recipe '" + recipeName + "' because material was not found: "
                    + String.join("/", materialCandidates));
            return false;
        }
        // Setting the ingredient by Material means any stack of that material fits the slot,
        // unlike the ExactChoice core slots.
        recipe.setIngredient(symbol, material);
        return true;
    }

    /**
     * Removing the key first means registering a recipe whose key the server already holds
     * replaces the old entry rather than colliding with it.
     */
    private void registerRecipe(ShapedRecipe recipe) {
        getServer().removeRecipe(recipe.getKey());
        // Reached for every recipe that passed all of its material lookups.
        getServer().addRecipe(recipe);
    }
}
