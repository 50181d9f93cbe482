/*
 * Runs the stats storage against a MySQL database on 127.0.0.1. The first test writes stats from
 * one server and reads them from a second, including the /topkills ranking. The second points at
 * port 1, expects the connection to fail, and checks that stats then go to stats.yml.
 */
package fr.rallefen.simplypvpsoup;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MySQLStorageTest {

    @TempDir
    Path dir;

    /**
     * Builds the MySQL storage config for the given port; every call uses the same data folder.
     */
    TestServer server(int port) throws Exception {
        return new TestServer(dir, "storage:", "  type: mysql", "  mysql:", "    host: 127.0.0.1", "    port: " + port,
                "    database: simplypvpsoup", "    user: simplypvpsoup", "    password: simplypvpsoup",
                "    table: stats_" + System.nanoTime());
    }

    /** Stats are kept in the MySQL table across a quit and a restart, and /topkills reads them from it. */
    @Test
    void statsSurviveARestartInTheTable() throws Exception {
        try (TestServer server = server(3306)) {
            String out = server.run("join Alice", "join Bob", "Alice /settp a", "rightclick Alice", "rightclick Bob",
                    "hit Alice Bob 20", "quit Bob", "quit Alice", "wait 0.5");
            assertTrue(out.contains("Connexion MySQL etablie"), out);
        }
        try (TestServer server = server(3306)) {
            // /topkills must rank Alice first with 1 kill, and her board must show the loaded
            // stats. No stats.yml may exist while MySQL holds them.
            String out = server.run("console /topkills", "wait 0.5", "join Alice", "wait 1.2", "board Alice");
            assertTrue(out.contains("#1 Alice - 1 kills / 0 morts\n[console] #2 Bob - 0 kills / 1 morts"), out);
            assertTrue(out.contains("Coins: 10\n*   Série: 0\n*   Kills: 1\n*   Morts: 0"), out);
            assertFalse(Files.exists(server.dataFolder().resolve("stats.yml")));
        }
    }

    /** An unreachable database is logged and stats fall back to stats.yml. */
    @Test
    void unreachableDatabaseFallsBackToTheLocalFile() throws Exception {
        // Port 1 makes the connection fail, so the error is logged and Alice's stats land in
        // stats.yml on quit.
        try (TestServer server = server(1)) {
            String out = server.run("join Alice", "wait 0.3", "quit Alice", "wait 0.3");
            assertTrue(out.contains("[SEVERE] [SimplyPvPSoup] Connexion MySQL impossible"), out);
            assertTrue(Files.readString(server.dataFolder().resolve("stats.yml")).contains("name: Alice"));
        }
    }
}
