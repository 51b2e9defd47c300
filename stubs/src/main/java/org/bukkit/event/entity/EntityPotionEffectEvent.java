// Stand-in for the Minecraft server API: only what GemPlugin, its tests and the start call.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.CancellableEvent;
import org.bukkit.potion.PotionEffect;

/** An effect is about to be given; cancelled, the entity does not get it. */
public class EntityPotionEffectEvent extends CancellableEvent {
    private final LivingEntity entity;
    private final PotionEffect newEffect;

    public EntityPotionEffectEvent(LivingEntity entity, PotionEffect newEffect) {
        this.entity = entity;
        this.newEffect = newEffect;
    }

    public LivingEntity getEntity() { return entity; }
    public PotionEffect getNewEffect() { return newEffect; }
}
