// Stand-in for the Minecraft server API: only what GemPlugin, its tests and the start call.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.CancellableEvent;
import org.bukkit.util.Vector;

/** A hit pushes the entity by the final knockback, which handlers may change. */
public class EntityKnockbackByEntityEvent extends CancellableEvent {
    private final LivingEntity entity;
    private Vector finalKnockback;

    public EntityKnockbackByEntityEvent(LivingEntity entity, Vector knockback) {
        this.entity = entity;
        this.finalKnockback = knockback;
    }

    public LivingEntity getEntity() { return entity; }
    public Vector getFinalKnockback() { return finalKnockback; }
    public void setFinalKnockback(Vector knockback) { finalKnockback = knockback; }
}
