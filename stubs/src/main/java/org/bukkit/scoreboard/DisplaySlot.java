// Stand-in for the Bukkit server API (see README): where an objective is shown.
package org.bukkit.scoreboard;

/** The places a client shows an objective. */
public enum DisplaySlot {
    SIDEBAR, PLAYER_LIST, BELOW_NAME
}
