// Stand-in for the Minecraft server API: only what GemPlugin, its tests and the start call.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapedRecipe implements Recipe {
    private final NamespacedKey key;
    private final ItemStack result;
    private String[] rows = new String[0];
    private final Map<Character, RecipeChoice> ingredients = new HashMap<>();

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result.clone();
    }

    public NamespacedKey getKey() { return key; }

    @Override
    public ItemStack getResult() {
        return result.clone();
    }

    public ShapedRecipe shape(String... shape) {
        rows = shape.clone();
        return this;
    }

    public ShapedRecipe setIngredient(char symbol, Material material) {
        return setIngredient(symbol, new RecipeChoice.MaterialChoice(material));
    }

    /** The symbol must stand in the shape. */
    public ShapedRecipe setIngredient(char symbol, RecipeChoice choice) {
        if (String.join("", rows).indexOf(symbol) < 0) {
            throw new IllegalArgumentException("Symbol " + symbol + " does not appear in the shape");
        }
        ingredients.put(symbol, choice);
        return this;
    }

    /** Each cell of the 3x3 grid holds what its symbol accepts; a cell with no symbol stays empty. */
    public boolean matches(ItemStack[] matrix) {
        for (int cell = 0; cell < 9; cell++) {
            int row = cell / 3;
            int column = cell % 3;
            char symbol = row < rows.length && column < rows[row].length() ? rows[row].charAt(column) : ' ';
            RecipeChoice choice = ingredients.get(symbol);
            ItemStack item = matrix[cell];
            boolean empty = item == null || item.getType().isAir();
            if (choice == null ? !empty : empty || !choice.test(item)) return false;
        }
        return true;
    }
}
