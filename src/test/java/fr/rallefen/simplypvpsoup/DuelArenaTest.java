/*
 * Runs /duelarena commands on one server, then starts a second server on the same folder to
 * confirm the arena was saved. Names match case-insensitively but keep the case given at creation:
 * commands typed as "arena" or "ARENA" still report "Arena".
 */
package fr.rallefen.simplypvpsoup;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DuelArenaTest {

    @TempDir
    Path dir;

    /** Arenas are case-insensitive, their points need a player, both points make them ready, and they survive a restart. */
    @Test
    void arenasAreCaseInsensitiveGetReadyAndSurviveARestart() throws Exception {
        try (TestServer server = new TestServer(dir)) {
            // Order matters. Console pos1 is refused because it needs a player. Alice's pos1 alone
            // leaves the arena incomplete, and her pos2 at 9 64 0 completes it. Other is deleted
            // by its upper-case name, so the second delete and the later pos1 both find nothing.
            String out = server.run("console /duelarena list", "console /duelarena create Arena",
                    "console /duelarena create ARENA", "console /duelarena pos1 arena", "join Alice",
                    "Alice /duelarena pos1 arena", "move Alice 9 64 0", "Alice /duelarena pos2 ARENA",
                    "console /duelarena create Other", "console /duelarena delete OTHER",
                    "console /duelarena delete Other", "Alice /duelarena pos1 Other");
            assertTrue(out.contains("[console] Aucune arène de duel."), out);
            assertTrue(out.contains("[console] Arène Arena créée."), out);
            assertTrue(out.contains("[console] L'arène ARENA existe déjà."), out);
            assertTrue(out.contains("[console] Cette commande est réservée aux joueurs."), out);
            assertTrue(out.contains("[Alice] Point 1 de l'arène Arena défini."), out);
            assertTrue(out.contains("[Alice] Point 2 de l'arène Arena défini.\n[Alice] L'arène Arena est prête."), out);
            // The ready message must follow only point 2, the point that completes the arena.
            assertFalse(out.contains("Point 1 de l'arène Arena défini.\n[Alice] L'arène"), out);
            // Unlike creation, deletion echoes the name as typed.
            assertTrue(out.contains("[console] Arène OTHER supprimée."), out);
            assertTrue(out.contains("[console] Arène introuvable : Other"), out);
            assertTrue(out.contains("[Alice] Arène introuvable : Other"), out);
        }
        // A new server on the same folder lists only Arena, still ready.
        try (TestServer server = new TestServer(dir)) {
            String out = server.run("console /duelarena list");
            assertTrue(out.contains("[console] Arènes de duel (1) :\n[console] - Arena : prête"), out);
        }
    }
}
