// Stand-in for the Bukkit server API (see README): a scoreboard with its objectives and teams.
package org.bukkit.scoreboard;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A set of objectives and teams, as shown to the players it is given to. */
public class Scoreboard {
    final Map<String, Objective> objectives = new LinkedHashMap<>();
    final Map<String, Team> teams = new LinkedHashMap<>();

    public Scoreboard() {
    }

    public Objective getObjective(String name) {
        return objectives.get(name);
    }

    /** @throws IllegalArgumentException if an objective of that name is already registered */
    public Objective registerNewObjective(String name, String criteria) {
        if (objectives.containsKey(name)) {
            throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
        }
        Objective objective = new Objective(this, name, criteria);
        objectives.put(name, objective);
        return objective;
    }

    public Team getTeam(String name) {
        return teams.get(name);
    }

    /** @throws IllegalArgumentException if a team of that name is already registered */
    public Team registerNewTeam(String name) {
        if (teams.containsKey(name)) {
            throw new IllegalArgumentException("Team name '" + name + "' is already in use");
        }
        Team team = new Team(this, name);
        teams.put(name, team);
        return team;
    }

    /** Removes the entry's score from every objective. */
    public void resetScores(String entry) {
        for (Objective objective : objectives.values()) {
            objective.scores.remove(entry);
        }
    }

    /** The team the entry belongs to, or null. */
    public Team getEntryTeam(String entry) {
        for (Team team : teams.values()) {
            if (team.hasEntry(entry)) {
                return team;
            }
        }
        return null;
    }

    private Objective sidebar() {
        for (Objective objective : objectives.values()) {
            if (objective.getDisplaySlot() == DisplaySlot.SIDEBAR) {
                return objective;
            }
        }
        return null;
    }

    /** Console helper: the sidebar title, or null when no objective is in the sidebar. */
    public String getSidebarTitle() {
        Objective objective = sidebar();
        return objective == null ? null : objective.getDisplayName();
    }

    /**
     * Console helper: the sidebar lines from the highest score down, each rendered as
     * team prefix + entry + team suffix; null when no objective is in the sidebar.
     */
    public List<String> getSidebarLines() {
        Objective objective = sidebar();
        if (objective == null) {
            return null;
        }
        List<Map.Entry<String, Integer>> entries = new ArrayList<>(objective.scores.entrySet());
        entries.sort(Map.Entry.<String, Integer>comparingByValue(Comparator.reverseOrder())
                .thenComparing(Map.Entry.comparingByKey()));
        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, Integer> e : entries) {
            Team team = getEntryTeam(e.getKey());
            lines.add(team == null ? e.getKey() : team.getPrefix() + e.getKey() + team.getSuffix());
        }
        return lines;
    }
}
