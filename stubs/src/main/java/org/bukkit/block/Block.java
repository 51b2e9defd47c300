// Stand-in for the Minecraft server API: only what GemPlugin, its tests and the start call.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.Inventory;

/**
 * One block position of a world; air until set. There is no physics, so applyPhysics changes nothing.
 * A chest holds 27 slots of items; a change to another type takes them away with it.
 */
public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private BlockData data = Material.AIR.createBlockData();
    private Inventory inventory;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }

    public Material getType() {
        return data.getMaterial();
    }

    public void setType(Material type) {
        setType(type, true);
    }

    public void setType(Material type, boolean applyPhysics) {
        setBlockData(type.createBlockData(), applyPhysics);
    }

    public BlockData getBlockData() {
        return data;
    }

    public void setBlockData(BlockData data, boolean applyPhysics) {
        if (data.getMaterial() != this.data.getMaterial()) {
            inventory = data.getMaterial() == Material.CHEST ? new Inventory(27, "Chest") : null;
        }
        this.data = data.clone();
    }

    /** The items a chest holds; null for any other block. */
    Inventory getInventory() {
        return inventory;
    }

    public BlockState getState() {
        return inventory != null ? new Container(this) : new BlockState(this);
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }
}
