// Stand-in for the Bukkit API (the Minecraft server is a host program, not rebuilt here): only what HZRing calls.
package org.bukkit.scheduler;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/** Runs tasks on worker threads, or on the host's main thread; a tick is 50 ms. A task that throws is logged. */
public class BukkitScheduler {
    private static final long TICK_MILLIS = 50;

    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(4, task -> {
        Thread thread = new Thread(task, "Scheduler");
        thread.setDaemon(true);
        return thread;
    });
    private final Queue<Runnable> mainThreadTasks = new ArrayDeque<>();
    private int pendingTasks;

    /** Runs the task on the main thread: the stand-in host runs it once the line it is handling is done. */
    public synchronized void runTask(Plugin plugin, Runnable task) {
        mainThreadTasks.add(() -> run(plugin, task));
        notifyAll();
    }

    public void runTaskAsynchronously(Plugin plugin, Runnable task) {
        runTaskLaterAsynchronously(plugin, task, 0);
    }

    public void runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        synchronized (this) {
            pendingTasks++;
        }
        executor.schedule(() -> {
            try {
                run(plugin, task);
            } finally {
                synchronized (this) {
                    pendingTasks--;
                    notifyAll();
                }
            }
        }, delay * TICK_MILLIS, TimeUnit.MILLISECONDS);
    }

    public void runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        executor.scheduleAtFixedRate(() -> run(plugin, task), delay * TICK_MILLIS, period * TICK_MILLIS, TimeUnit.MILLISECONDS);
    }

    private static void run(Plugin plugin, Runnable task) {
        try {
            task.run();
        } catch (RuntimeException | Error e) {
            Bukkit.getLogger().log(Level.SEVERE, "A task of " + plugin.getName() + " threw an exception", e);
        }
    }

    /** Used by the stand-in host on its main thread: runs the main thread's tasks until no one-shot task is waiting or running. */
    public void awaitTasks() throws InterruptedException {
        while (true) {
            Runnable task;
            synchronized (this) {
                while (pendingTasks > 0 && mainThreadTasks.isEmpty()) {
                    wait();
                }
                task = mainThreadTasks.poll();
            }
            if (task == null) {
                return;
            }
            task.run();
        }
    }
}
