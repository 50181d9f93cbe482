// Stand-in for the Bukkit server API (see README): a task a plug-in schedules once, with a delay or repeating, in ticks.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {

    private BukkitTask task;

    public BukkitTask runTask(Plugin plugin) { return schedule(plugin, 0, 0, false); }

    public BukkitTask runTaskLater(Plugin plugin, long delay) { return schedule(plugin, delay, 0, false); }

    public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) { return schedule(plugin, delay, period, false); }

    public BukkitTask runTaskAsynchronously(Plugin plugin) { return schedule(plugin, 0, 0, true); }

    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, long delay, long period) {
        return schedule(plugin, delay, period, true);
    }

    /** Works from inside run() too: the task does not run again. */
    public synchronized void cancel() {
        if (task == null) {
            throw new IllegalStateException("Not scheduled yet");
        }
        task.cancel();
    }

    private synchronized BukkitTask schedule(Plugin plugin, long delay, long period, boolean async) {
        if (task != null) {
            throw new IllegalStateException("Already scheduled as a task");
        }
        task = plugin.getServer().schedule(plugin, this, delay, period, async);
        return task;
    }
}
