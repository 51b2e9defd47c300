// Stand-in for the Minecraft server API: only what GemPlugin, its tests and the start call.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;

/**
 * Keeps blocks and entities in plain maps and lists; tick, which Bukkit does not offer, advances
 * every entity once.
 */
public class World {
    private final String name;
    private final Map<String, Block> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getMinHeight() {
        // Fixed at -64 whatever the world, while Bukkit gives each world its own floor, such as 0
        // in the Nether.
        return -64;
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(x + ":" + y + ":" + z, key -> new Block(this, x, y, z));
    }

    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof Player player) players.add(player);
        }
        return players;
    }

    /** Entities whose feet are inside the box of the given half sizes around the centre. */
    public List<Entity> getNearbyEntities(Location center, double x, double y, double z) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            Location at = entity.getLocation();
            if (Math.abs(at.getX() - center.getX()) <= x && Math.abs(at.getY() - center.getY()) <= y
                    && Math.abs(at.getZ() - center.getZ()) <= z) {
                found.add(entity);
            }
        }
        return found;
    }

    public Entity spawnEntity(Location location, EntityType type) {
        return addEntity(type.create(location));
    }

    public <T extends Entity> T addEntity(T entity) {
        entities.add(entity);
        return entity;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    /** Lightning hurts every living entity within 3 blocks for 5. */
    public void strikeLightning(Location location) {
        for (Entity entity : getNearbyEntities(location, 3, 3, 3)) {
            if (entity instanceof LivingEntity living) {
                living.damage(new EntityDamageEvent(living, DamageCause.LIGHTNING, 5.0));
            }
        }
    }

    /** A lightning effect, particles and sounds are only seen or heard by a client: they do nothing here. */
    public void strikeLightningEffect(Location location) {
    }

    public void spawnParticle(Particle particle, Location location, int count) {
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                              double offsetZ, double extra) {
    }

    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                                  double offsetZ, T data) {
    }

    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                                  double offsetZ, double extra, T data) {
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    public void tick() {
        for (Entity entity : getEntities()) {
            entity.tick();
        }
    }
}
