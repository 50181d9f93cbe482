// Stand-in for the Bukkit server API (see README): one entry's score in an objective.
package org.bukkit.scoreboard;

/** A handle on an entry's score in an objective; the score exists in the objective once set. */
public class Score {
    private final Objective objective;
    private final String entry;

    Score(Objective objective, String entry) {
        this.objective = objective;
        this.entry = entry;
    }

    public String getEntry() {
        return entry;
    }

    public void setScore(int score) {
        objective.scores.put(entry, score);
    }

    /** The score, 0 when never set. */
    public int getScore() {
        Integer score = objective.scores.get(entry);
        return score == null ? 0 : score;
    }
}
