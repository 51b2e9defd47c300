// Stand-in for the Minecraft server API: only what GemPlugin, its tests and the start call.
package org.bukkit.entity;

import java.util.function.Function;

import org.bukkit.Location;

/**
 * Seven types only, unlike Bukkit's full list; create and of are not Bukkit methods.
 */
public enum EntityType {
    ARROW(Arrow.class, Arrow::new),
    FIREBALL(Fireball.class, Fireball::new),
    DRAGON_FIREBALL(DragonFireball.class, DragonFireball::new),
    EVOKER_FANGS(EvokerFangs.class, EvokerFangs::new),
    AREA_EFFECT_CLOUD(AreaEffectCloud.class, AreaEffectCloud::new),
    SNOW_GOLEM(Snowman.class, Snowman::new),
    VEX(Vex.class, Vex::new);

    private final Class<? extends Entity> entityClass;
    private final Function<Location, Entity> factory;

    EntityType(Class<? extends Entity> entityClass, Function<Location, Entity> factory) {
        this.entityClass = entityClass;
        this.factory = factory;
    }

    public Entity create(Location location) {
        return factory.apply(location);
    }

    public static EntityType of(Class<? extends Entity> entityClass) {
        for (EntityType type : values()) {
            if (type.entityClass == entityClass) return type;
        }
        throw new IllegalArgumentException("No entity type for " + entityClass.getSimpleName());
    }
}
