/*
 * Checks lobby rules: soup healing and its bowl, join and respawn at the spawn with the lobby kit,
 * auto-respawn on and off, and which drops, hunger changes and hits are allowed.
 */
package fr.rallefen.simplypvpsoup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LobbyTest {

    @TempDir
    Path dir;

    /** A soup heals 7 up to max health and becomes a bowl, unless health was already full. */
    @Test
    void soupHealsUpToMaxHealthAndBecomesABowlUnlessHealthWasFull() throws Exception {
        try (TestServer server = new TestServer(dir)) {
            // Bob takes 10 and drops to 10, and one soup brings him to 17. A 2-damage hit leaves
            // 15, and a second soup brings him to 20, capped from 22. The third soup, eaten at
            // full health, is not consumed, so slots 1 and 2 hold bowls and slots 3 onward still
            // hold soup.
            String out = server.run("join Alice", "join Bob", "Alice /settp a", "rightclick Alice", "rightclick Bob",
                    "hit Alice Bob 10", "hold Bob 1", "rightclick Bob", "status Bob", "hit Alice Bob 2", "hold Bob 2",
                    "rightclick Bob", "hold Bob 3", "rightclick Bob", "status Bob", "inv Bob");
            assertTrue(out.contains("Bob at world 0.5 64.0 0.5, health 17.0/20.0"), out);
            assertTrue(out.contains("health 20.0/20.0, food"), out);
            assertTrue(out.contains("1-2: BOWL\n*   3-35: MUSHROOM_SOUP"), out);
        }
    }

    /** Join and death bring players to the spawn with the lobby kit, out of the arena, without death message or drops. */
    @Test
    void joinAndDeathBringPlayersBackToTheSpawnWithTheLobbyKit() throws Exception {
        try (TestServer server = new TestServer(dir)) {
            // Bob quits while in the arena. On rejoin he must be back at the spawn at 10 64 10 and
            // out of the arena, so Alice's hit is cancelled.
            server.run("join Alice", "join Bob", "Alice /settp a", "move Alice 10 64 10", "Alice /setspawn",
                    "rightclick Alice", "rightclick Bob", "quit Bob");
            String out = server.run("join Bob", "status Bob", "inv Bob", "hit Alice Bob 5");
            assertTrue(out.contains("* Bob at world 10.0 64.0 10.0"), out);
            assertTrue(out.contains("0: IRON_SWORD"), out);
            assertTrue(out.contains("* hit cancelled"), out);
            // The kill drops nothing, broadcasts no death message and respawns Bob at the spawn
            // with the kit.
            out = server.run("rightclick Bob", "hit Alice Bob 20", "wait 0.1", "inv Bob");
            assertTrue(out.contains("* Bob died, drops 0 items"), out);
            assertFalse(out.contains("[broadcast]"), out);
            assertTrue(out.contains("* Bob respawned at world 10.0 64.0 10.0"), out);
            assertTrue(out.contains("0: IRON_SWORD"), out);
        }
        // With auto-respawn off, Bob stays dead until an explicit respawn, which puts him at 0.5
        // 64 0.5.
        try (TestServer server = new TestServer(dir.resolve("b"), "auto-respawn: false")) {
            String out = server.run("join Alice", "join Bob", "Alice /settp a", "rightclick Alice", "rightclick Bob",
                    "hit Alice Bob 20", "wait 0.2", "status Bob");
            assertTrue(out.contains("SURVIVAL, dead"), out);
            assertTrue(server.run("respawn Bob").contains("* Bob respawned at world 0.5 64.0 0.5"));
        }
    }

    /** At the lobby the sword cannot be dropped, other items can, hunger never changes and hits with someone outside the arena are cancelled. */
    @Test
    void lobbyKeepsTheSwordAndFoodAndCancelsHitsWithAPlayerOutsideTheArena() throws Exception {
        try (TestServer server = new TestServer(dir)) {
            // Dropping the held sword is cancelled, while the soup held in slot 1 drops. The
            // hunger command leaves food at 20. Only Alice is in the arena, so both hits are
            // cancelled.
            String out = server.run("join Alice", "join Bob", "drop Alice", "hunger Alice", "Alice /settp a",
                    "rightclick Alice", "hold Alice 1", "drop Alice", "hit Alice Bob 5", "hit Bob Alice 5");
            assertTrue(out.contains("* drop cancelled, Alice keeps IRON_SWORD"), out);
            assertTrue(out.contains("* Alice dropped MUSHROOM_SOUP"), out);
            assertTrue(out.contains("* Alice food 20"), out);
            // Two cancelled hits split the output into three pieces.
            assertEquals(3, out.split("\\* hit cancelled").length, out);
        }
    }
}
