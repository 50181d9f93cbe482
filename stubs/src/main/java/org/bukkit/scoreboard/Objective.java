// Stand-in for the Bukkit server API (see README): a named set of scores on a scoreboard.
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;

/** An objective: scores per entry, a display name and an optional display slot. */
public class Objective {
    private final Scoreboard board;
    private final String name;
    private String displayName;
    private DisplaySlot slot;
    /** Scores set so far, by entry. */
    final Map<String, Integer> scores = new LinkedHashMap<>();

    /** The criteria is not kept: the stand-in only has plug-in-set ("dummy") scores. */
    Objective(Scoreboard board, String name, String criteria) {
        this.board = board;
        this.name = name;
        this.displayName = name;
    }

    public String getName() {
        return name;
    }

    /** Shows the objective in a slot (taking it from any other objective of the board); null hides it. */
    public void setDisplaySlot(DisplaySlot slot) {
        if (slot != null) {
            for (Objective other : board.objectives.values()) {
                if (other.slot == slot) {
                    other.slot = null;
                }
            }
        }
        this.slot = slot;
    }

    public DisplaySlot getDisplaySlot() {
        return slot;
    }

    /** @throws IllegalArgumentException when longer than 32 characters (the 1.8 limit) */
    public void setDisplayName(String displayName) {
        if (displayName == null) {
            throw new IllegalArgumentException("Display name cannot be null");
        }
        if (displayName.length() > 32) {
            throw new IllegalArgumentException("Display name '" + displayName + "' is longer than the limit of 32 characters");
        }
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The entry's score in this objective; it exists once set. */
    public Score getScore(String entry) {
        return new Score(this, entry);
    }
}
