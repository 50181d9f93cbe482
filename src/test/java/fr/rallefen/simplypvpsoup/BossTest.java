/*
 * Drives the iron-golem boss through scripted TestServer runs and matches the printed output
 * against the plugin's French messages. The first test covers start and stop, with refusals when
 * no spawn is set, when a boss is already up, when none is active and when the feature is
 * disabled. The second traces per-player damage into the participation, top-damager and last-hit
 * rewards. The third covers target selection and the removal of leftover named golems on reload.
 */
package fr.rallefen.simplypvpsoup;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BossTest {

    @TempDir
    Path dir;

    /**
     * Pulls the boss entity id out of an entity-list line such as "* #12 Golem de Fer". The
     * assertion fails with the whole output when no boss is listed, so later commands never run
     * with a bad id.
     */
    static String bossId(String out) {
        Matcher m = Pattern.compile("\\* #(\\d+) Golem de Fer").matcher(out);
        assertTrue(m.find(), out);
        return m.group(1);
    }

    /** Start spawns the boss at its spawn with health and speed; start and stop refuse when they cannot. */
    @Test
    void startSpawnsTheBossAndRefusesWhenItCannot() throws Exception {
        // Extra constructor lines are YAML config, so this server's boss has 150 health and speed
        // 2.
        try (TestServer server = new TestServer(dir, "boss:", "  health: 150", "  speed: 2")) {
            // The first start and stop come before any spawn exists and give the two refusals. The
            // start after setspawn at 5 64 5 succeeds, and the next start finds a boss already in
            // play.
            String out = server.run("join Alice", "console /boss start", "console /boss stop", "move Alice 5 64 5",
                    "Alice /boss setspawn", "console /boss start", "console /boss start", "entities");
            assertTrue(out.contains("[console] Aucun point d'apparition de boss."), out);
            assertTrue(out.contains("[console] Aucun boss n'est actif."), out);
            assertTrue(out.contains("[broadcast] [Boss] Golem de Fer est apparu avec 150 PV"), out);
            assertTrue(out.contains("[console] Un boss est déjà en jeu."), out);
            // The golem must stand on the spawn Alice set, at full 150 of 150 health, with a SPEED
            // effect of level 2 as configured.
            assertTrue(out.matches("(?s).*Golem de Fer 150/150 PV iron golem at world 5.0 64.0 5.0, health 150.0/150.0, "
                    + "effects \\[SPEED 2\\].*"), out);
            out = server.run("console /boss stop", "entities");
            assertTrue(out.contains("[console] Boss retiré."), out);
            // Stop must remove the entity itself, not only forget it.
            assertFalse(out.contains("iron golem"), out);
        }
        // A separate data folder gives a fresh config with the boss disabled, so start is refused
        // even though a spawn is set.
        try (TestServer server = new TestServer(dir.resolve("off"), "boss:", "  enabled: false")) {
            String out = server.run("join Alice", "Alice /boss setspawn", "console /boss start");
            assertTrue(out.contains("[console] Le boss est désactivé"), out);
        }
    }

    /** Damage is tracked per player, capped and credited to shooters; the death pays each reward to the right player. */
    @Test
    void deathPaysParticipationTopDamagerAndLastHit() throws Exception {
        try (TestServer server = new TestServer(dir, "boss:", "  health: 30", "  rewards:", "    min-damage: 12")) {
            String id = bossId(server.run("join Alice", "join Bob", "Alice /boss setspawn", "console /boss start",
                    "entities"));
            // Boss health is 30. Alice deals 16, leaving 14, and Bob's arrow deals 4, credited to
            // Bob as the shooter, leaving 10. The assertions need Bob's 100 hit counted only up to
            // the 10 left, so Bob totals 14. Both players then reach min-damage 12, and Alice's 16
            // stays the top damage.
            String out = server.run("hit Alice " + id + " 16", "hit Bob " + id + " 4 arrow", "hit Bob " + id + " 100");
            // The boss must drop no items and no experience.
            assertTrue(out.contains("died, drops 0 items, 0 exp"), out);
            assertTrue(out.contains("[Alice] +20 coins pour votre participation"), out);
            assertTrue(out.contains("[Alice] +200 coins : meilleur combattant (16 dégâts)."), out);
            assertTrue(out.contains("[Bob] +20 coins pour votre participation"), out);
            assertTrue(out.contains("[Bob] +100 coins pour le coup de grâce."), out);
            // Each reward reaches only its own player: Alice gets no last-hit bonus and Bob gets
            // no top-damager bonus.
            assertFalse(out.contains("[Alice] +100") || out.contains("[Bob] +200"), out);
            assertTrue(out.contains("[broadcast] [Boss] Golem de Fer a été vaincu ! Coup final : Bob"), out);
        }
    }

    /** The boss targets only players, the nearest survival one in range; named golems near its spawn go at enable. */
    @Test
    void bossTargetsNearestSurvivalPlayerAndStaleGolemsAreRemoved() throws Exception {
        // Aggro radius 20 decides which players the boss may pick in the movement steps below.
        try (TestServer server = new TestServer(dir, "boss:", "  aggro-radius: 20")) {
            String out = server.run("join Alice", "join Bob", "Alice /boss setspawn", "console /boss start",
                    "summon 300 64 0 world Far", "entities");
            String id = bossId(out);
            Matcher m = Pattern.compile("summoned #(\\d+)").matcher(out);
            assertTrue(m.find(), out);
            // Aiming the boss at the summoned golem must be cancelled, while aiming it at Bob is
            // allowed.
            out = server.run("target " + id + " " + m.group(1), "target " + id + " Bob");
            assertTrue(out.contains("* target cancelled"), out);
            assertTrue(out.contains("targets Bob"), out);
            // With Alice in creative and Bob 30 blocks away, beyond radius 20, the boss should
            // have no target after just over a second.
            out = server.run("gamemode Alice creative", "move Bob 30 64 0", "wait 1.1", "entities");
            assertFalse(out.contains(", target"), out);
            // At 10 blocks Bob is within range and in survival, so he becomes the target.
            out = server.run("move Bob 10 64 0", "wait 1.1", "entities");
            assertTrue(out.contains(", target Bob"), out);
            // A named golem at 3 64 3, near the boss spawn, must be gone after reload, while the
            // one at 300 64 0 stays.
            out = server.run("summon 3 64 3 world Old", "reload", "entities");
            assertFalse(out.contains(" Old iron golem"), out);
            assertTrue(out.contains(" Far iron golem"), out);
        }
    }
}
