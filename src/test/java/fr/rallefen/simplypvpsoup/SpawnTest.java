/*
 * Drives /setspawn, /settp, right-clicks and /spawn through TestServer console scripts, then
 * checks the chat lines, positions, inventory and hit results printed back. Each test writes
 * teleport-delay or no config before the start. The last test closes its server and starts another
 * on the same folder to read the stored spawn.
 */
package fr.rallefen.simplypvpsoup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpawnTest {

    @TempDir
    Path dir;

    /** /spawn counts down, ignores a small move, then teleports with the lobby kit out of the arena. */
    @Test
    void spawnCountsDownThenTeleportsWithTheLobbyKit() throws Exception {
        try (TestServer server = new TestServer(dir, "teleport-delay: 1")) {
            // The spawn is set at the world spawn 0.5 64 0.5, then both players enter the arena
            // through point a. The move to x 10.8 during the countdown stays in the block at x 10,
            // so the teleport still happens within the 2.2 s wait.
            String out = server.run("join Alice", "join Bob", "Alice /setspawn", "move Alice 10 64 10", "Alice /settp a",
                    "rightclick Alice", "rightclick Bob", "Alice /spawn", "move Alice 10.8 64 10", "wait 2.2",
                    "status Alice", "inv Alice", "hit Bob Alice 1");
            assertTrue(out.contains("[Alice] Téléportation dans 1 s"), out);
            assertTrue(out.contains("* Alice at world 0.5 64.0 0.5"), out);
            assertTrue(out.contains("0: IRON_SWORD"), out);
            // Bob's hit is cancelled because Alice is back out of the arena.
            assertTrue(out.contains("* hit cancelled"), out);
        }
    }

    /** Moving over a block or changing world cancels the countdown; a second /spawn meanwhile is refused. */
    @Test
    void spawnIsCancelledByMovingAndRefusedWhileCounting() throws Exception {
        try (TestServer server = new TestServer(dir, "teleport-delay: 1")) {
            // The second /spawn comes while the first counts down. The move from x 0.5 to 2
            // crosses into another block, and the switch to world_nether changes world; each
            // cancels one countdown.
            String out = server.run("join Alice", "Alice /setspawn", "Alice /spawn", "Alice /spawn",
                    "move Alice 2 64 0.5", "wait 1.2", "Alice /spawn", "move Alice 0.5 64 0.5 world_nether", "wait 1.2",
                    "status Alice");
            assertTrue(out.contains("[Alice] Une téléportation est déjà en cours."), out);
            // split leaves one more piece than there are matches, so minus 1 counts the cancel
            // messages: exactly 2.
            assertEquals(2, out.split("Téléportation annulée").length - 1, out);
            // No teleport followed the world change, so Alice is still in world_nether.
            assertTrue(out.contains("* Alice at world_nether"), out);
        }
    }

    /** /spawn is refused with no spawn, from the console and while tagged; the spawn survives a restart. */
    @Test
    void spawnIsRefusedUntilAllowedAndSpawnIsKeptAfterRestart() throws Exception {
        try (TestServer server = new TestServer(dir)) {
            // The first /spawn comes before any /setspawn. In "hit Alice Bob 1" Alice is the
            // attacker inside the arena, which tags her before the last /spawn.
            String out = server.run("join Alice", "join Bob", "Alice /spawn", "console /spawn", "move Alice 5 64 5",
                    "Alice /setspawn", "Alice /settp a", "rightclick Alice", "rightclick Bob", "hit Alice Bob 1",
                    "Alice /spawn");
            assertTrue(out.contains("[Alice] Le spawn n'est pas encore défini."), out);
            assertTrue(out.contains("[console] Cette commande est réservée aux joueurs."), out);
            assertTrue(out.contains("[Alice] Impossible de vous téléporter en combat."), out);
        }
        // A new server on the same folder gets no config lines, so it can only load what the first
        // one stored. 5.0 64.0 5.0 is where Alice stood at /setspawn.
        try (TestServer server = new TestServer(dir)) {
            String out = server.run("join Alice", "status Alice");
            assertTrue(out.contains("* Alice at world 5.0 64.0 5.0"), out);
        }
    }
}
