/*
 * Checks language selection using the player-only message that /spawn from the console produces.
 * The configured English file is used; an unknown code logs a warning and falls back to French; a
 * user file with one key is completed from the jar's copy.
 */
package fr.rallefen.simplypvpsoup;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LanguageTest {

    @TempDir
    Path dir;

    /** The configured language is used; an unknown one warns and falls back to French. */
    @Test
    void selectedLanguageIsUsedAndUnknownFallsBackToFrench() throws Exception {
        try (TestServer server = new TestServer(dir.resolve("en"), "language: en")) {
            String out = server.run("console /spawn");
            assertTrue(out.contains("[console] Only players can use this command."), out);
        }
        // The unknown code xx gives the warning first, then French messages.
        try (TestServer server = new TestServer(dir.resolve("xx"), "language: xx")) {
            String out = server.run("console /spawn");
            assertTrue(out.contains("[WARNING] [SimplyPvPSoup] Langue \"xx\" introuvable"), out);
            assertTrue(out.contains("[console] Cette commande est réservée aux joueurs."), out);
        }
    }

    /** Keys missing from the user's lang file are filled from the jar's copy; present ones are kept. */
    @Test
    void missingKeysAreFilledFromTheJar() throws Exception {
        // The user file is written before the server starts, into the plugin's lang folder. It
        // overrides only must-be-player, so the spawn message must come from the jar's copy.
        Path lang = dir.resolve("plugins/SimplyPvPSoup/lang");
        Files.createDirectories(lang);
        Files.writeString(lang.resolve("fr.yml"), "must-be-player: \"Joueurs seulement\"\n");
        try (TestServer server = new TestServer(dir)) {
            String out = server.run("console /spawn", "join Alice", "Alice /spawn");
            assertTrue(out.contains("[console] Joueurs seulement"), out);
            assertTrue(out.contains("[Alice] Le spawn n'est pas encore défini."), out);
        }
    }
}
