// Stand-in for the Minecraft server API: only what GemPlugin, its tests and the start call.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;

public class PlayerToggleFlightEvent extends CancellableEvent {
    private final Player player;
    private final boolean flying;

    public PlayerToggleFlightEvent(Player player, boolean flying) {
        this.player = player;
        this.flying = flying;
    }

    public Player getPlayer() { return player; }
    public boolean isFlying() { return flying; }
}
