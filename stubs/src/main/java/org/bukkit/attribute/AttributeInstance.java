// Stand-in for the Minecraft server API: only what GemPlugin, its tests and the start call.
package org.bukkit.attribute;

/** An attribute of an entity; with no modifiers on entities, its value is its base value. */
public class AttributeInstance {
    private double baseValue;

    public AttributeInstance(double baseValue) {
        this.baseValue = baseValue;
    }

    public void setBaseValue(double value) { baseValue = value; }
    public double getValue() { return baseValue; }
}
