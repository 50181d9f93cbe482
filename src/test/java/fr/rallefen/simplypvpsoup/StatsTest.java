/*
 * Checks kill and death counts across TestServer runs: what the plug-in writes to stats.yml in its
 * data folder, what the sidebar shows after a rejoin or a restart, and how /topkills ranks players
 * from the console. Two tests start a second server on the same folder, so only the stored file
 * can carry the stats across.
 */
package fr.rallefen.simplypvpsoup;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StatsTest {

    @TempDir
    Path dir;

    /** Stats are saved to stats.yml on quit and at disable, and come back on join and after a restart. */
    @Test
    void statsSurviveAQuitAndARestart() throws Exception {
        try (TestServer server = new TestServer(dir)) {
            // A 20-damage hit kills Bob from full health in the arena, giving Alice 1 kill and Bob
            // 1 death. The short wait after the quit gives the save time to land before the file
            // is read.
            server.run("join Alice", "join Bob", "Alice /settp a", "rightclick Alice", "rightclick Bob", "hit Alice Bob 20",
                    "quit Bob", "wait 0.3");
            assertTrue(Files.readString(server.dataFolder().resolve("stats.yml")).contains("deaths: 1"));
            String out = server.run("join Bob", "wait 1.2", "board Bob");
            // Bob's stored death is back after his rejoin, with no kill.
            assertTrue(out.contains("Kills: 0\n*   Morts: 1"), out);
        }
        try (TestServer server = new TestServer(dir)) {
            // This is a new server, so Alice's kill and the 10 coins it earned can only come from
            // stats.yml.
            String out = server.run("join Alice", "wait 1.2", "board Alice");
            assertTrue(out.contains("Coins: 10\n*   Série: 0\n*   Kills: 1\n*   Morts: 0"), out);
        }
    }

    /** A quit, or a stop, that comes before a player's stored stats are loaded leaves them as they were. */
    @Test
    void aQuitOrStopBeforeTheLoadKeepsTheStoredStats() throws Exception {
        try (TestServer server = new TestServer(dir)) {
            // The first server leaves Alice with 1 kill and Bob with 1 death in stats.yml when it
            // stops.
            server.run("join Alice", "join Bob", "Alice /settp a", "rightclick Alice", "rightclick Bob", "hit Alice Bob 20");
        }
        try (TestServer server = new TestServer(dir)) {
            // Bob quits right after joining, and the stop follows Alice's join at once, possibly
            // before either player's stats have loaded. The assertion below requires the file to
            // still hold the first server's counts.
            server.run("join Bob", "quit Bob", "join Alice");
        }
        // Read after both servers are closed; this is the same path as dataFolder().
        String stats = Files.readString(dir.resolve("plugins/SimplyPvPSoup/stats.yml"));
        assertTrue(stats.contains("kills: 1") && stats.contains("deaths: 1"), stats);
    }

    /** /topkills ranks stored and online players by kills, 10 by default, clamped to 1..25, and refuses a non-number. */
    @Test
    void topKillsRanksStoredAndOnlinePlayers() throws Exception {
        try (TestServer server = new TestServer(dir)) {
            // Nobody has stats yet, so the ranking is empty, and "x" is refused as not a number.
            String out = server.run("console /topkills", "wait 0.2", "console /topkills x");
            assertTrue(out.contains("[console] Aucun joueur classé pour le moment."), out);
            assertTrue(out.contains("[console] x n'est pas un nombre valide."), out);
            // Bob kills Alice, Alice re-enters and kills Bob, then Bob re-enters and Alice kills
            // him again. That leaves Alice with 2 kills and 1 death and Bob with 1 kill and 2
            // deaths, and Bob then quits so he is ranked from stored data.
            server.run("join Alice", "join Bob", "Alice /settp a", "rightclick Alice", "rightclick Bob",
                    "hit Bob Alice 20", "wait 0.1", "rightclick Alice", "hit Alice Bob 20", "wait 0.1", "rightclick Bob",
                    "hit Alice Bob 20", "quit Bob");
            // 25 more players, P0 to P24, join, making 27 in all, which is enough that a limit of
            // 25 cuts the list.
            server.run(IntStream.range(0, 25).mapToObj(i -> "join P" + i).toArray(String[]::new));
            // 0 is clamped up to 1 and 99 down to 25; the waits let each answer print before the
            // next command.
            out = server.run("wait 0.5", "console /topkills", "wait 0.2", "console /topkills 0", "wait 0.2",
                    "console /topkills 99", "wait 0.2");
            assertTrue(out.contains("Top 10 des kills\n[console] #1 Alice - 2 kills / 1 morts\n"
                    + "[console] #2 Bob - 1 kills / 2 morts"), out);
            // #10 comes from the default list and #25 from the clamped 99, while #26 would mean
            // the clamp failed.
            assertTrue(out.contains("#10 ") && out.contains("#25 ") && !out.contains("#26 "), out);
            // The next text after the #1 line is "> ", so no #2 line follows for a top 1.
            assertTrue(out.contains("Top 1 des kills\n[console] #1 Alice - 2 kills / 1 morts\n> "), out);
            assertTrue(out.contains("Top 25 des kills"), out);
        }
    }
}
