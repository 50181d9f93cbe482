/*
 * Exercises /settp, /removetp and the lobby right-click through TestServer console scripts. The
 * first test reads config.yml back with YamlConfiguration to see which points were stored. The
 * second checks the teleport, the combat inventory and that a hit in the arena deals damage.
 */
package fr.rallefen.simplypvpsoup;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TeleportPointsTest {

    @TempDir
    Path dir;

    /** /settp stores points in config.yml, /removetp removes them; bad usage and unknown names are answered. */
    @Test
    void settpStoresAndRemovetpRemovesPoints() throws Exception {
        try (TestServer server = new TestServer(dir)) {
            // Order matters: /settp without a name and /removetp with two names show the usage,
            // and /removetp a runs before a exists. Then a and b are stored at 3 70 4, and b is
            // removed.
            String out = server.run("join Alice", "Alice /settp", "Alice /removetp a b", "Alice /removetp a",
                    "move Alice 3 70 4", "Alice /settp a", "Alice /settp b", "Alice /removetp b");
            assertTrue(out.contains("[Alice] Usage : /settp <nom>"), out);
            assertTrue(out.contains("[Alice] Usage : /removetp <nom>"), out);
            assertTrue(out.contains("[Alice] Aucun point de téléportation ne porte ce nom."), out);
            assertTrue(out.contains("[Alice] Point de téléportation supprimé."), out);
            // Loading config.yml from disk shows what /settp wrote to the file, not only what the
            // plug-in holds in memory.
            YamlConfiguration config = YamlConfiguration.loadConfiguration(server.dataFolder().resolve("config.yml").toFile());
            assertEquals(3.0, config.getDouble("teleportLocations.a.x"));
            assertEquals(70.0, config.getDouble("teleportLocations.a.y"));
            assertEquals("world", config.getString("teleportLocations.a.world"));
            // contains being false shows /removetp deleted the whole b section, not only its
            // coordinates.
            assertFalse(config.contains("teleportLocations.b"));
        }
    }

    /** The lobby sword needs a point, then sends there with the combat kit into the arena where PvP works. */
    @Test
    void lobbySwordSendsToAPointWithTheCombatKit() throws Exception {
        try (TestServer server = new TestServer(dir)) {
            // The first right-click comes before any point exists. Alice then returns to 0 64 0,
            // so landing at 3 70 4 proves the teleport.
            String out = server.run("join Alice", "join Bob", "rightclick Alice", "move Alice 3 70 4", "Alice /settp a",
                    "move Alice 0 64 0", "rightclick Alice", "rightclick Bob", "status Alice", "inv Alice",
                    "hit Alice Bob 1");
            assertTrue(out.contains("[Alice] Aucun point de téléportation n'est défini."), out);
            assertTrue(out.contains("[Alice] PvP activé, bon combat !"), out);
            assertTrue(out.contains("* Alice at world 3.0 70.0 4.0"), out);
            assertTrue(out.contains("0: WOOD_SWORD DURABILITY 8000 [HIDE_ENCHANTS]"), out);
            assertTrue(out.contains("1-35: MUSHROOM_SOUP"), out);
            // Bob loses 1 of 20 health from Alice's hit, so PvP works once both are in.
            assertTrue(out.contains("* Bob health 19.0/20.0"), out);
        }
    }
}
