/*
 * A single server run checks what enable and disable leave behind. It looks for the enable log and
 * the boss broadcast, the written config and eight language files, no iron golem after a reload,
 * and a kill written to stats.yml on stop.
 */
package fr.rallefen.simplypvpsoup;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LifecycleTest {

    @TempDir
    Path dir;

    /** Enable writes config and lang files and binds every command; disable removes the boss and saves stats. */
    @Test
    void enableWritesFilesAndDisableEndsTheBossAndSavesStats() throws Exception {
        try (TestServer server = new TestServer(dir)) {
            // The boss is started, then a second boss spawn is set in world_nether. After the
            // reload, no iron golem may be listed.
            String out = server.run("join Alice", "join Bob", "Alice /boss setspawn", "console /boss start",
                    "move Alice 0 64 0 world_nether", "Alice /boss setspawn", "reload", "entities");
            assertTrue(out.contains("Pvpsoup On") && out.contains("[broadcast] [Boss]"), out);
            // The run also fails if any command is reported as absent from plugin.yml.
            assertFalse(out.contains("absente de plugin.yml") || out.contains("iron golem"), out);
            assertTrue(Files.exists(server.dataFolder().resolve("config.yml")));
            for (String lang : "fr en es it de pt nl pl".split(" ")) {
                assertTrue(Files.exists(server.dataFolder().resolve("lang/" + lang + ".yml")), lang);
            }
            // Alice kills Bob in the arena, and stop must write her single kill to stats.yml.
            out = server.run("Alice /settp a", "rightclick Alice", "rightclick Bob", "hit Alice Bob 20", "stop");
            assertTrue(out.contains("Pvpsoup off"), out);
            String stats = Files.readString(server.dataFolder().resolve("stats.yml"));
            assertTrue(stats.matches("(?s).*Alice\\s+coins: \\d+\\s+kills: 1\\s.*"), stats);
        }
    }
}
