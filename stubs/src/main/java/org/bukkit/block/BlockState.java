// Stand-in for the Minecraft server API: only what GemPlugin, its tests and the start call.
package org.bukkit.block;

import org.bukkit.block.data.BlockData;

/** What a block was when the state was taken; update writes it back. */
public class BlockState {
    protected final Block block;
    private final BlockData data;

    BlockState(Block block) {
        this.block = block;
        this.data = block.getBlockData().clone();
    }

    /** Writes the state back; the plug-in always forces it, so force is not looked at. */
    public boolean update(boolean force, boolean applyPhysics) {
        block.setBlockData(data, applyPhysics);
        return true;
    }
}
