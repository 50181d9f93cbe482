// Stand-in for the Bukkit server (see README): the console that starts the stand-in server with
// the plug-in jar and plays players and the clock from lines of text (grammar in the README).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.IronGolem;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scoreboard.Scoreboard;

public class Console implements CommandSender {

    private final Server server;

    public Console(Server server) {
        this.server = server;
    }

    /** Arguments: the plug-in jar, then the server folder (default "server"). Reads standard input. */
    public static void main(String[] args) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()},
                Console.class.getClassLoader());
        Server server = new Server(new File(args.length > 1 ? args[1] : "server"), System.out);
        server.start(loader);
        Console console = new Console(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        boolean running = true;
        while (running && (line = in.readLine()) != null) {
            running = console.run(line);
        }
        // The end of the input stops the server too.
        if (server.isRunning()) {
            server.stop();
        }
        System.exit(0);
    }

    @Override
    public void sendMessage(String message) {
        server.print("[console] " + message);
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    /** Runs one console line; false once the server has stopped. */
    public boolean run(String line) throws InterruptedException {
        String text = line.trim();
        if (text.isEmpty() || text.startsWith("#")) {
            return true;
        }
        server.print("> " + text);
        String[] words = text.split("\\s+");
        try {
            switch (words[0]) {
                case "wait" -> Thread.sleep((long) (Double.parseDouble(words[1]) * 1000));
                case "stop" -> {
                    server.stop();
                    return false;
                }
                case "reload" -> server.reload();
                default -> {
                    server.call(() -> execute(words, text));
                    server.awaitTick();
                }
            }
        } catch (RuntimeException e) {
            server.print("* error: " + e.getMessage());
        }
        return true;
    }

    private void execute(String[] words, String text) {
        switch (words[0]) {
            case "join" -> server.join(words[1]);
            case "quit" -> server.quit(player(words[1]));
            case "move" -> {
                Player player = player(words[1]);
                World world = words.length > 5 ? world(words[5]) : player.getWorld();
                player.teleport(new Location(world, number(words[2]), number(words[3]), number(words[4])));
            }
            case "hold" -> player(words[1]).setHeldSlot(Integer.parseInt(words[2]));
            case "rightclick" -> server.interact(player(words[1]));
            case "drop" -> server.drop(player(words[1]));
            case "hit" -> server.hit(player(words[1]), entity(words[2]), number(words[3]),
                    words.length > 4 && words[4].equals("arrow"));
            case "gamemode" -> player(words[1]).setGameMode(GameMode.valueOf(words[2].toUpperCase()));
            case "hunger" -> server.hunger(player(words[1]));
            case "respawn" -> server.respawn(player(words[1]));
            case "summon" -> {
                World world = words.length > 4 ? world(words[4]) : server.getWorld("world");
                IronGolem golem = world.spawn(new Location(world, number(words[1]), number(words[2]), number(words[3])),
                        IronGolem.class);
                if (words.length > 5) {
                    golem.setCustomName(words[5]);
                    golem.setCustomNameVisible(true);
                }
                server.print("* summoned " + Server.describe(golem));
            }
            case "target" -> {
                if (!(entity(words[1]) instanceof IronGolem golem)) {
                    throw new IllegalArgumentException(words[1] + " is not a mob");
                }
                server.target(golem, entity(words[2]));
            }
            case "inv" -> inventory(player(words[1]));
            case "board" -> board(player(words[1]));
            case "status" -> status(player(words[1]));
            case "entities" -> entities();
            default -> {
                if (words.length < 2 || !words[1].startsWith("/")) {
                    throw new IllegalArgumentException("unknown console command " + words[0]);
                }
                CommandSender sender = words[0].equals("console") ? this : player(words[0]);
                server.dispatchCommand(sender, text.substring(text.indexOf('/') + 1));
            }
        }
    }

    private Player player(String name) {
        Player player = server.getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private World world(String name) {
        World world = server.getWorld(name);
        if (world == null) {
            throw new IllegalArgumentException("no world " + name);
        }
        return world;
    }

    /** A player by name, or an entity by its number. */
    private Entity entity(String name) {
        if (!name.chars().allMatch(Character::isDigit)) {
            return player(name);
        }
        for (World world : server.getWorlds()) {
            for (Entity entity : world.getEntities()) {
                if (entity.getEntityId() == Integer.parseInt(name)) return entity;
            }
        }
        throw new IllegalArgumentException("no entity #" + name);
    }

    private static double number(String text) {
        return Double.parseDouble(text);
    }

    /** Slots in order; a run of equal slots is shown once, as first-last. */
    private void inventory(Player player) {
        server.print("* inventory of " + player.getName() + ", holding slot " + player.getHeldSlot() + ":");
        int size = player.getInventory().getSize();
        for (int i = 0; i < size; i++) {
            ItemStack item = player.getInventory().getItem(i);
            if (item == null) continue;
            int last = i;
            while (last + 1 < size && player.getInventory().getItem(last + 1) != null
                    && player.getInventory().getItem(last + 1).toString().equals(item.toString())) {
                last++;
            }
            server.print("*   " + (last == i ? "" + i : i + "-" + last) + ": " + item);
            i = last;
        }
    }

    private void board(Player player) {
        Scoreboard board = player.getScoreboard();
        if (board.getSidebarTitle() == null) {
            server.print("* " + player.getName() + " sees no sidebar");
            return;
        }
        server.print("* sidebar of " + player.getName() + ": " + board.getSidebarTitle());
        for (String line : board.getSidebarLines()) {
            server.print("*   " + line);
        }
    }

    private void status(Player player) {
        server.print("* " + player.getName() + " at " + player.getLocation() + ", health " + player.getHealth()
                + "/" + player.getMaxHealth() + ", food " + player.getFoodLevel() + ", " + player.getGameMode()
                + (player.isDead() ? ", dead" : ", alive"));
    }

    private void entities() {
        for (World world : server.getWorlds()) {
            for (Entity entity : world.getEntities()) {
                if (entity instanceof IronGolem golem) {
                    server.print("* " + Server.describe(golem) + " iron golem at " + golem.getLocation() + ", health "
                            + golem.getHealth() + "/" + golem.getMaxHealth() + ", effects " + golem.getActivePotionEffects()
                            + (golem.getTarget() == null ? "" : ", target " + Server.describe(golem.getTarget())));
                }
            }
        }
    }
}
