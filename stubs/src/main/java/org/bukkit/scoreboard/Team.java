// Stand-in for the Bukkit server API (see README): a scoreboard team, giving its entries a prefix and suffix.
package org.bukkit.scoreboard;

import java.util.LinkedHashSet;
import java.util.Set;

/** A team of a scoreboard: its entries are shown between its prefix and suffix. */
public class Team {
    private final Scoreboard board;
    private final String name;
    private final Set<String> entries = new LinkedHashSet<>();
    private String prefix = "";
    private String suffix = "";
    private boolean registered = true;

    Team(Scoreboard board, String name) {
        this.board = board;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean hasEntry(String entry) {
        return entries.contains(entry);
    }

    /** Adds the entry, taking it out of any other team of the board. */
    public void addEntry(String entry) {
        checkRegistered();
        for (Team other : board.teams.values()) {
            other.entries.remove(entry);
        }
        entries.add(entry);
    }

    /** @throws IllegalArgumentException when longer than 16 characters (the 1.8 limit) */
    public void setPrefix(String prefix) {
        checkRegistered();
        this.prefix = checkLength("Prefix", prefix);
    }

    /** @throws IllegalArgumentException when longer than 16 characters (the 1.8 limit) */
    public void setSuffix(String suffix) {
        checkRegistered();
        this.suffix = checkLength("Suffix", suffix);
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    /** Removes the team from its board; the name can then be registered again. */
    public void unregister() {
        checkRegistered();
        registered = false;
        board.teams.remove(name);
        entries.clear();
    }

    private void checkRegistered() {
        if (!registered) {
            throw new IllegalStateException("Team '" + name + "' is unregistered");
        }
    }

    private static String checkLength(String what, String value) {
        if (value == null) {
            throw new IllegalArgumentException(what + " cannot be null");
        }
        if (value.length() > 16) {
            throw new IllegalArgumentException(what + " '" + value + "' is longer than the limit of 16 characters");
        }
        return value;
    }
}
