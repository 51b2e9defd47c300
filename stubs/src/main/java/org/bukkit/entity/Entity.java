// Stand-in for the Minecraft server API: only what GemPlugin, its tests and the start call.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

/** Anything in a world. Its location is where its feet are; a body reaches 1.8 blocks up. */
public class Entity {
    /**
     * Velocity is only stored, since nothing here moves an entity, and getName falls back to the
     * class name where Bukkit gives the type's name.
     */
    private final UUID uniqueId = UUID.randomUUID();
    private final PersistentDataContainer container = new PersistentDataContainer();
    private Location location;
    private Vector velocity = new Vector();
    private String customName;
    private boolean removed;
    private int ticksLived;

    public Entity(Location location) {
        this.location = location.clone();
    }

    public UUID getUniqueId() { return uniqueId; }
    public PersistentDataContainer getPersistentDataContainer() { return container; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public Server getServer() { return Bukkit.getServer(); }
    public Vector getVelocity() { return velocity.clone(); }
    public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }
    public void setCustomName(String name) { customName = name; }
    public String getName() { return customName != null ? customName : getClass().getSimpleName(); }
    public int getTicksLived() { return ticksLived; }

    public boolean teleport(Location destination) {
        location = destination.clone();
        return true;
    }

    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> nearby = getWorld().getNearbyEntities(location, x, y, z);
        nearby.remove(this);
        return nearby;
    }

    public boolean isDead() {
        return removed;
    }

    public void remove() {
        removed = true;
        getWorld().removeEntity(this);
    }

    public boolean isOnGround() {
        // Reads the block just under the feet, while Bukkit reports the on-ground flag that the
        // server's movement keeps.
        return !location.clone().subtract(0, 0.01, 0).getBlock().getType().isAir();
    }

    public boolean isInWater() {
        return location.getBlock().getType() == Material.WATER;
    }

    /** Whether a point is inside this entity's body. */
    public boolean touches(Location point) {
        double dy = point.getY() - location.getY();
        return Math.abs(point.getX() - location.getX()) <= 0.6 && Math.abs(point.getZ() - location.getZ()) <= 0.6
                && dy >= -0.2 && dy <= 2.0;
    }

    /** What the entity does in one tick. */
    public void tick() {
        ticksLived++;
    }
}
