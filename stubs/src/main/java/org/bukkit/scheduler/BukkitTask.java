// Stand-in for the Minecraft server API: only what GemPlugin, its tests and the start call.
package org.bukkit.scheduler;

public class BukkitTask {
    private final int taskId;
    private boolean cancelled;

    public BukkitTask(int taskId) {
        this.taskId = taskId;
    }

    public int getTaskId() { return taskId; }
    public boolean isCancelled() { return cancelled; }
    public void cancel() { cancelled = true; }
}
