/*
 * Starts a TestServer whose config.yml gets a scoreboard section, joins players and prints Alice's
 * sidebar with the board console command. A second server in its own subfolder has the sidebar
 * switched off and must show none.
 */
package fr.rallefen.simplypvpsoup;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScoreboardTest {

    @TempDir
    Path dir;

    /** The sidebar appears right after a join and shows date, server name (whole even past a 16-character prefix), online count, stats and footer; none when disabled. */
    @Test
    void sidebarShowsEveryLineInOrderUnlessDisabled() throws Exception {
        try (TestServer server = new TestServer(dir, "scoreboard:", "  server-name: 'SoupeArene1&bFrance'",
                "  footer: play.soupe.fr")) {
            String out = server.run("join Alice", "wait 0.2", "board Alice");
            assertTrue(out.contains("* sidebar of Alice: PvPSoup"), out);
            // Bob's join must show up as "En ligne: 2", so over a second passes before the board
            // is read.
            out = server.run("join Bob", "wait 1.1", "board Alice");
            // The server name "SoupeArene1&bFrance" holds a colour code, and Server.print strips
            // the § pair. The expected line is therefore "SoupeArene1France" with both parts,
            // although with the code they come to 11 + 2 + 6 = 19 characters.
            assertTrue(out.contains("* sidebar of Alice: PvPSoup\n*   " + new SimpleDateFormat("dd/MM/yy").format(new Date())
                    + "\n*   SoupeArene1France\n*   \n*   En ligne: 2\n*   Coins: 0\n*   Série: 0\n*   Kills: 0\n"
                    + "*   Morts: 0\n*   \n*   play.soupe.fr\n"), out);
        }
        // dir.resolve("off") gives a fresh data folder, so the first server's config.yml, which
        // TestServer would not overwrite, is not reused.
        try (TestServer server = new TestServer(dir.resolve("off"), "scoreboard:", "  enabled: false")) {
            String out = server.run("join Alice", "wait 1.1", "board Alice");
            assertTrue(out.contains("* Alice sees no sidebar"), out);
        }
    }
}
