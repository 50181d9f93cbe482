/*
 * Checks combat tagging and kill rewards through scripted runs and by counting matching messages.
 * The first test follows a tag from a hit that goes through until it expires, and shows that a
 * cancelled hit tags nobody. The second follows coins, a bonus paid at an exact streak, kills,
 * deaths, streak resets and the saved best streak.
 */
package fr.rallefen.simplypvpsoup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CombatTest {

    @TempDir
    Path dir;

    /**
     * Counts regex matches: a split with limit -1 keeps trailing empty pieces, so n matches give
     * n+1 pieces even when a match ends the text. For example, "a x b x" split on "x" gives ["a ",
     * " b ", ""], a count of 2. Callers must escape regex characters, as the brackets below show.
     */
    static int count(String out, String text) {
        return out.split(text, -1).length - 1;
    }

    /** A hit that goes through tags both players once, blocks /spawn and duels, and expires; a cancelled hit tags nobody. */
    @Test
    void hitsInTheArenaTagBothPlayersUntilTheTagExpires() throws Exception {
        // A one-second tag keeps the expiry wait short.
        try (TestServer server = new TestServer(dir, "combat-tag-duration: 1")) {
            // Bob has not right-clicked yet, so the hit on him is cancelled and no tag message
            // appears.
            String out = server.run("join Alice", "join Bob", "Alice /settp a", "rightclick Alice", "hit Alice Bob 5");
            assertFalse(out.contains("en combat"), out);
            out = server.run("rightclick Bob", "hit Alice Bob 5", "hit Bob Alice 5", "Bob /spawn", "Bob /duel Alice");
            // Two hits go through, yet each player sees the tag message once, so renewing a tag
            // does not repeat it.
            assertEquals(2, count(out, "Vous êtes en combat pour 1 s."), out);
            assertTrue(out.contains("[Bob] Impossible de vous téléporter en combat."), out);
            assertTrue(out.contains("[Bob] Impossible de lancer un duel en combat."), out);
            // Waiting 2.2 s outlasts the 1 s tag.
            out = server.run("wait 2.2");
            assertTrue(out.contains("[Alice] Vous n'êtes plus en combat.") && out.contains("[Bob] Vous n'êtes plus en combat."), out);
            // An arrow hit is credited to its shooter and tags both players again.
            out = server.run("hit Alice Bob 5 arrow");
            assertEquals(2, count(out, "Vous êtes en combat pour 1 s."), out);
        }
    }

    /** Kills pay coins and exact-streak bonuses, count deaths, reset streaks, keep the best streak, and a self-kill pays nothing. */
    @Test
    void killsPayCoinsAndStreakBonusesButSelfKillsPayNothing() throws Exception {
        // A 50-coin bonus is configured for a streak of exactly 2.
        try (TestServer server = new TestServer(dir, "killstreak-bonus:", "  '2': 50")) {
            // One kill of Bob by Alice: a 20-damage hit, a short wait, then a right-click that
            // puts Bob back in the arena.
            String kill = "hit Alice Bob 20,wait 0.1,rightclick Bob,";
            // Bob kills Alice once, then Alice kills Bob three times. Alice ends with 3×10 coins
            // plus the 50 bonus, 80 in all, a streak of 3 and 1 death. Bob ends with 10 coins, 1
            // kill, 3 deaths and his streak reset to 0.
            String out = server.run(("join Alice,join Bob,Alice /settp a,rightclick Alice,rightclick Bob,hit Bob Alice 20,"
                    + "wait 0.1,rightclick Alice," + kill + kill + kill + "wait 1.1,board Alice,board Bob").split(","));
            assertEquals(3, count(out, "\\[Alice\\] \\+10 coins pour ce kill."), out);
            // The bonus broadcast appears once, at streak 2, not again at 3.
            assertEquals(1, count(out, "\\[broadcast\\] Alice enchaîne"), out);
            assertTrue(out.contains("[broadcast] Alice enchaîne 2 kills : +50 coins bonus !"), out);
            assertTrue(out.contains("Coins: 80\n*   Série: 3\n*   Kills: 3\n*   Morts: 1"), out);
            assertTrue(out.contains("Coins: 10\n*   Série: 0\n*   Kills: 1\n*   Morts: 3"), out);
            // A self-kill with Alice's own arrow counts a death and resets her streak but pays no
            // coins. After the quit, stats.yml must still hold her best streak of 3.
            out = server.run("hit Alice Alice 30 arrow", "wait 1.1", "board Alice", "quit Alice", "wait 0.3");
            assertFalse(out.contains("coins pour ce kill"), out);
            assertTrue(out.contains("Coins: 80\n*   Série: 0\n*   Kills: 3\n*   Morts: 2"), out);
            assertTrue(Files.readString(server.dataFolder().resolve("stats.yml")).contains("best-killstreak: 3"));
        }
    }
}
