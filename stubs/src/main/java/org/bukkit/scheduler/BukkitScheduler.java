// Stand-in for the Minecraft server API: only what GemPlugin, its tests and the start call.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.java.JavaPlugin;

/** Runs tasks on the server's ticks. A delay under one tick means the next tick. */
public class BukkitScheduler {
    private static final class Task {
        final BukkitTask handle;
        final Runnable runnable;
        final long period;
        final JavaPlugin plugin;
        long nextRun;

        Task(BukkitTask handle, Runnable runnable, long nextRun, long period, JavaPlugin plugin) {
            this.handle = handle;
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
            this.plugin = plugin;
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;
    private int nextId = 1;

    public long getCurrentTick() {
        return currentTick;
    }

    public BukkitTask runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, 0);
    }

    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1, period));
    }

    public void cancelTask(int taskId) {
        for (Task task : tasks) {
            if (task.handle.getTaskId() == taskId) task.handle.cancel();
        }
    }

    /**
     * A null plugin is accepted here, and its task's errors then go to the global logger; Bukkit's
     * scheduler throws IllegalArgumentException for a null plugin and refuses one that is not
     * enabled.
     */
    private BukkitTask schedule(JavaPlugin plugin, Runnable runnable, long delay, long period) {
        BukkitTask handle = new BukkitTask(nextId++);
        tasks.add(new Task(handle, runnable, currentTick + Math.max(1, delay), period, plugin));
        return handle;
    }

    /** Advances the clock one tick and runs what is due, in the order it was scheduled. */
    public void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.handle.isCancelled() || task.nextRun > currentTick) continue;
            try {
                task.runnable.run();
            } catch (RuntimeException e) {
                Logger logger = task.plugin == null ? Logger.getGlobal() : task.plugin.getLogger();
                logger.log(Level.WARNING, "Task " + task.handle.getTaskId() + " threw", e);
            }
            if (task.period > 0) {
                task.nextRun += task.period;
            } else {
                task.handle.cancel();
            }
        }
        tasks.removeIf(task -> task.handle.isCancelled());
    }
}
