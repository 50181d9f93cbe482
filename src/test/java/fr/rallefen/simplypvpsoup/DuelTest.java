/*
 * Covers duel requests and the duel itself through scripted runs. The first test walks a request
 * through each refusal, then a deny that tells both players, then expiry under a 1 s timeout, and
 * finally a server with duels disabled. The second follows a duel from the combat-tag refusal
 * through acceptance, teleport to the arena points, the countdown and a death, then a quit and a
 * reload.
 */
package fr.rallefen.simplypvpsoup;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DuelTest {

    @TempDir
    Path dir;

    /** A request carries accept/deny buttons; self, offline, no arena, expired and disabled are refused; deny tells both. */
    @Test
    void requestsAreRefusedDeniedOrExpire() throws Exception {
        try (TestServer server = new TestServer(dir, "duel:", "  request-timeout: 1")) {
            // The first challenge comes before any arena exists and is refused. Once arena A has
            // both points, the self, unknown-player and valid requests follow. The accept after
            // the deny finds nothing, because the deny removed the request.
            String out = server.run("join Alice", "join Bob", "Alice /duel Bob", "console /duelarena create A",
                    "Alice /duelarena pos1 A", "Alice /duelarena pos2 A", "Alice /duel Alice", "Alice /duel Zed",
                    "Alice /duel Bob", "Bob /duel deny Alice", "Bob /duel accept Alice");
            assertTrue(out.contains("[Alice] Aucune arène de duel libre pour le moment."), out);
            assertTrue(out.contains("[Alice] Vous ne pouvez pas vous défier vous-même."), out);
            assertTrue(out.contains("[Alice] Joueur introuvable : Zed"), out);
            assertTrue(out.contains("[Alice] Demande de duel envoyée à Bob."), out);
            assertTrue(out.contains("[Bob] Alice vous défie en duel ! (expire dans 1 s)"), out);
            // Accept and deny appear as clickable buttons bound to the matching /duel subcommands.
            assertTrue(out.contains("[Bob]   [[Accepter]](/duel accept Alice)  [[Refuser]](/duel deny Alice)"), out);
            assertTrue(out.contains("[Bob] Vous avez refusé le duel de Alice.\n[Alice] Bob a refusé votre duel."), out);
            assertTrue(out.contains("[Bob] Aucune demande de duel de Alice."), out);
            // Waiting 1.5 s outlasts the 1 s timeout, so the accept finds no request.
            out = server.run("Alice /duel Bob", "wait 1.5", "Bob /duel accept Alice");
            assertTrue(out.contains("[Bob] Aucune demande de duel de Alice."), out);
        }
        // A separate folder gives a fresh config with duels disabled.
        try (TestServer server = new TestServer(dir.resolve("off"), "duel:", "  enabled: false")) {
            String out = server.run("join Alice", "join Bob", "Alice /duel Bob");
            assertTrue(out.contains("[Alice] Les duels sont désactivés."), out);
        }
    }

    /** Accept teleports both healed and kitted, hits wait for the countdown, and death, quit or reload end the duel. */
    @Test
    void acceptedDuelCountsDownFightsAndEnds() throws Exception {
        // The tag and the countdown both last 1 s, so the waits below run just past them.
        try (TestServer server = new TestServer(dir, "combat-tag-duration: 1", "duel:", "  countdown: 1")) {
            // The spawn is at 5 64 5 and arena A's points are at 10 64 0 and 20 64 0. Carol's hit
            // tags Bob, so his first challenge is refused, and the 1.2 s wait lets the tag expire.
            String out = server.run("join Alice", "join Bob", "join Carol", "join Dave", "move Alice 5 64 5",
                    "Alice /setspawn", "Alice /settp a", "move Alice 10 64 0", "console /duelarena create A",
                    "Alice /duelarena pos1 A", "move Alice 20 64 0", "Alice /duelarena pos2 A", "rightclick Bob",
                    "rightclick Carol", "hit Carol Bob 5", "Bob /duel Alice", "wait 1.2");
            assertTrue(out.contains("* Bob health 15.0/20.0"), out);
            assertTrue(out.contains("[Bob] Impossible de lancer un duel en combat."), out);
            // Challenger Bob lands on point 1, healed from 15 to 20, and Alice on point 2. Alice's
            // hit during the countdown is cancelled. With arena A taken, Carol finds no free arena
            // against Dave.
            out = server.run("Bob /duel Alice", "Alice /duel accept Bob", "status Bob", "status Alice", "inv Alice",
                    "hit Alice Bob 5", "Carol /duel Alice", "Alice /duel Carol", "Carol /duel Dave", "wait 2.1");
            assertTrue(out.contains("* Bob at world 10.0 64.0 0.0, health 20.0/20.0"), out);
            assertTrue(out.contains("* Alice at world 20.0 64.0 0.0"), out);
            // The duel kit holds a wooden sword in slot 0 and soup in slots 1 to 35, unlike the
            // lobby's iron sword.
            assertTrue(out.contains("0: WOOD_SWORD") && out.contains("1-35: MUSHROOM_SOUP"), out);
            assertTrue(out.contains("* hit cancelled"), out);
            assertTrue(out.contains("[Carol] Alice est déjà en duel."), out);
            assertTrue(out.contains("[Alice] Vous êtes déjà en duel."), out);
            assertTrue(out.contains("[Carol] Aucune arène de duel libre"), out);
            assertTrue(out.contains("[Bob] Le duel commence dans 1..."), out);
            assertTrue(out.contains("[Alice] Combattez !"), out);
            // After the countdown, two 15-damage hits kill Bob from 20. Alice wins and returns to
            // the spawn with the lobby kit.
            out = server.run("hit Alice Bob 15", "hit Alice Bob 15", "status Alice", "inv Alice");
            assertTrue(out.contains("* Bob health 5.0/20.0"), out);
            assertTrue(out.contains("[Alice] Victoire ! Vous avez battu Bob."), out);
            assertTrue(out.contains("[Bob] Défaite. Alice a gagné le duel."), out);
            assertTrue(out.contains("* Alice at world 5.0 64.0 5.0") && out.contains("0: IRON_SWORD"), out);
            // Carol quitting mid-duel gives Alice the win. After the reload during Alice's duel
            // with Dave, a new request to Dave must go through.
            out = server.run("Alice /duel Carol", "Carol /duel accept Alice", "quit Carol", "Alice /duel Dave",
                    "Dave /duel accept Alice", "reload", "Alice /duel Dave");
            assertTrue(out.contains("[Alice] Carol s'est déconnecté, vous gagnez le duel."), out);
            // Only the output after "> reload" is searched, so a request message printed earlier
            // cannot satisfy the check.
            assertTrue(out.contains("> reload") && out.split("> reload")[1].contains("[Alice] Demande de duel envoyée à Dave."), out);
        }
    }
}
