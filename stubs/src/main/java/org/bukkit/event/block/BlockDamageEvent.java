// Stand-in for the Minecraft server API: only what GemPlugin, its tests and the start call.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;

/** A player starts to break a block; with insta-break set, it breaks at once. */
public class BlockDamageEvent extends CancellableEvent {
    private final Player player;
    private final Block block;
    private boolean instaBreak;

    public BlockDamageEvent(Player player, Block block, boolean instaBreak) {
        this.player = player;
        this.block = block;
        this.instaBreak = instaBreak;
    }

    public Player getPlayer() { return player; }
    public Block getBlock() { return block; }
    public boolean getInstaBreak() { return instaBreak; }
    public void setInstaBreak(boolean instaBreak) { this.instaBreak = instaBreak; }
}
