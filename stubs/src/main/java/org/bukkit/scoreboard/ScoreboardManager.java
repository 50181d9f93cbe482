// Stand-in for the Bukkit server API (see README): hands out the main and new scoreboards.
package org.bukkit.scoreboard;

/** Holds the server's main scoreboard and creates private ones. */
public class ScoreboardManager {
    private final Scoreboard main = new Scoreboard();

    public ScoreboardManager() {
    }

    /** The server-wide scoreboard, always the same object. */
    public Scoreboard getMainScoreboard() {
        return main;
    }

    /** A fresh, empty scoreboard. */
    public Scoreboard getNewScoreboard() {
        return new Scoreboard();
    }
}
