// Stand-in for the Minecraft server API: only what GemPlugin, its tests and the start call.
package org.bukkit.inventory;

import java.util.List;

import org.bukkit.Material;

public interface RecipeChoice {
    boolean test(ItemStack item);

    /** Any item of one of the materials. */
    record MaterialChoice(List<Material> choices) implements RecipeChoice {
        public MaterialChoice(Material... materials) {
            this(List.of(materials));
        }

        @Override
        public boolean test(ItemStack item) {
            return item != null && choices.contains(item.getType());
        }
    }

    /** Only an item similar to one given: the same material and meta. */
    record ExactChoice(List<ItemStack> choices) implements RecipeChoice {
        public ExactChoice(ItemStack... items) {
            this(List.of(items));
        }

        @Override
        public boolean test(ItemStack item) {
            return choices.stream().anyMatch(choice -> choice.isSimilar(item));
        }
    }
}
