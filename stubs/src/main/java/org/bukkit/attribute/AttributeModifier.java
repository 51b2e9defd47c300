// Stand-in for the Minecraft server API: only what GemPlugin, its tests and the start call.
package org.bukkit.attribute;

import java.util.UUID;

import org.bukkit.inventory.EquipmentSlotGroup;

public record AttributeModifier(UUID uuid, String name, double amount, Operation operation, EquipmentSlotGroup slot) {
    public enum Operation {
        ADD_NUMBER
    }
}
