package fr.rallefen.simplypvpsoup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;

import standin.Console;

/**
 * The stand-in server in a test folder, loading the plug-in from plugin.yml on the test class path
 * as a server does, driven through its console. Its output (and System.out, where "Pvpsoup On"
 * goes) is kept for the assertions.
 */
public final class TestServer implements AutoCloseable {

    private final Path folder;
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final PrintStream out = new PrintStream(bytes, true, StandardCharsets.UTF_8);
    private final PrintStream systemOut = System.out;
    private final Server server;
    private final Console console;
    private int mark;

    /** The config lines are written as the data folder's config.yml when it has none yet. */
    public TestServer(Path folder, String... config) throws IOException {
        this.folder = folder;
        Path configFile = dataFolder().resolve("config.yml");
        if (config.length > 0 && !Files.exists(configFile)) {
            Files.createDirectories(dataFolder());
            Files.writeString(configFile, String.join("\n", config) + "\n");
        }
        System.setOut(out);
        server = new Server(folder.toFile(), out);
        server.start(TestServer.class.getClassLoader());
        console = new Console(server);
    }

    public Path dataFolder() {
        return folder.resolve("plugins/SimplyPvPSoup");
    }

    /** Runs console lines and returns what was printed since the last call. */
    public String run(String... lines) throws InterruptedException {
        for (String line : lines) {
            console.run(line);
        }
        String all = bytes.toString(StandardCharsets.UTF_8);
        String printed = all.substring(mark);
        mark = all.length();
        return printed;
    }

    @Override
    public void close() throws InterruptedException {
        if (server.isRunning()) {
            server.stop();
        }
        System.setOut(systemOut);
    }
}
