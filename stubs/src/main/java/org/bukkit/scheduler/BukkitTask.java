// Stand-in for the Bukkit server API (see README): a scheduled task; the server runs it while it is not cancelled.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public class BukkitTask {

    private final Plugin owner;
    private final Runnable runnable;
    private final long period;
    private final boolean async;
    private long nextTick;
    private volatile boolean cancelled;

    public BukkitTask(Plugin owner, Runnable runnable, long nextTick, long period, boolean async) {
        this.owner = owner;
        this.runnable = runnable;
        this.nextTick = nextTick;
        this.period = period;
        this.async = async;
    }

    public void cancel() { cancelled = true; }

    public boolean isCancelled() { return cancelled; }

    public Plugin getOwner() { return owner; }
    public Runnable getRunnable() { return runnable; }
    public boolean isAsync() { return async; }
    public long getNextTick() { return nextTick; }

    /** After a run: a repeating task moves on by its period, a single one is done. */
    public void advance() {
        if (period > 0) {
            nextTick += period;
        } else {
            cancelled = true;
        }
    }
}
