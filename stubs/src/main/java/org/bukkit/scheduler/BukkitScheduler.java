// Stand-in for Paper's org.bukkit.scheduler.BukkitScheduler: tasks run on the server thread by ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    public BukkitTask runTask(Plugin plugin, Runnable task) { return runTaskLater(plugin, task, 0); }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return runTaskTimer(plugin, task, delay, -1); }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        Task t = new Task(plugin, task, currentTick + Math.max(1, delay), period);
        synchronized (tasks) {
            tasks.add(t);
        }
        return t;
    }

    public void cancelTasks(Plugin plugin) {
        synchronized (tasks) {
            tasks.removeIf(t -> t.plugin == plugin);
        }
    }

    /** Runs one server tick: every task that is due, in the order it was scheduled. */
    public void tick() {
        currentTick++;
        List<Task> due = new ArrayList<>();
        synchronized (tasks) {
            for (Task t : tasks) {
                if (t.nextRun <= currentTick) due.add(t);
            }
        }
        due.sort(Comparator.comparingLong(t -> t.nextRun));
        for (Task t : due) {
            if (t.cancelled) continue;
            // A period of 0 runs once here, while Bukkit turns it into 1 and repeats every tick.
            if (t.period > 0) {
                t.nextRun = currentTick + t.period;
            } else {
                t.cancel();
            }
            try {
                t.runnable.run();
            } catch (RuntimeException e) {
                t.plugin.getLogger().log(Level.SEVERE, "Task threw an exception", e);
            }
        }
    }

    private final class Task implements BukkitTask {
        private final Plugin plugin;
        private final Runnable runnable;
        private final long period;
        private long nextRun;
        private volatile boolean cancelled;

        private Task(Plugin plugin, Runnable runnable, long nextRun, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
            synchronized (tasks) {
                tasks.remove(this);
            }
        }

        @Override
        public boolean isCancelled() { return cancelled; }
    }
}
