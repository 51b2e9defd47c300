/*
 * Lists 22 gadget kinds; the first sixteen repeat the gem kinds in order, six more follow.
 */
package com.ixbelia.gemplugin.enums;

public enum GadgetType {
    FIRE,
    ICE,
    LAVA,
    SAND,
    IRON,
    LIGHTNING,
    STRENGTH,
    HEALING,
    AIR,
    WATER,
    SHADOW,
    SPEED,
    PAIN,
    MINING,
    ENDER,
    GLUTTONY,
    NETHER,
    AQUA,
    ECHO,
    DASH,
    PVP,
    WEALTH
}
