// Stand-in for the Minecraft server API: only what GemPlugin, its tests and the start call.
package org.bukkit.event;

/** The cancelled flag that every cancellable event of the stand-in shares. */
public abstract class CancellableEvent extends Event implements Cancellable {
    private boolean cancelled;

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
