// Stand-in for the Bukkit server API (see README): the server itself. It loads one plug-in from its plugin.yml, keeps the worlds, the players
// and the clock (a tick thread, 20 ticks a second), and plays what the console asks for: joins,
// clicks, hits, deaths and respawns. No blocks, no mob AI, no client.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.IronGolem;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.ScoreboardManager;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private static final long TICK_MILLIS = 50;

    private final File folder;
    private final PrintStream out;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<UUID, Player> online = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final List<BukkitTask> tasks = new ArrayList<>();
    private final LinkedBlockingQueue<Runnable> actions = new LinkedBlockingQueue<>();
    private ExecutorService async = newWorker();
    private Thread tickThread;
    private volatile boolean running;
    private volatile long currentTick;
    private int lastEntityId;
    private ClassLoader pluginLoader;
    private JavaPlugin plugin;
    private Map<String, PluginCommand> commands = new LinkedHashMap<>();

    /** A server folder with the worlds "world" and "world_nether"; plug-ins live in its plugins/. */
    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        worlds.put("world", new World(this, "world", 0.5, 64, 0.5));
        worlds.put("world_nether", new World(this, "world_nether", 0.5, 64, 0.5));
    }

    // ---- what the plug-in calls ----

    public PluginManager getPluginManager() { return pluginManager; }

    public ScoreboardManager getScoreboardManager() { return scoreboardManager; }

    public World getWorld(String name) { return worlds.get(name); }

    /** The online player of that name, ignoring case. */
    public Player getPlayer(String name) {
        // Only an exact name matches here, ignoring case, whereas Bukkit's getPlayer also falls
        // back to the closest online name starting with the given text.
        for (Player player : online.values()) {
            if (player.getName().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    public Player getPlayer(UUID uuid) { return online.get(uuid); }

    /**
     * Returns a fresh copy, so later joins and quits don't show in it, whereas Bukkit returns a
     * live unmodifiable view of the online players.
     */
    public Collection<Player> getOnlinePlayers() { return new ArrayList<>(online.values()); }

    public int broadcastMessage(String message) {
        // Prints one console line, whereas Bukkit sends the message to each player with the user
        // broadcast permission and returns how many got it; here the count is every online player.
        print("[broadcast] " + message);
        return online.size();
    }

    public void resetRecipes() {
        // The stand-in holds no crafting recipes.
    }

    /** Used by BukkitRunnable. A disabled plug-in gets a task that never runs. */
    public BukkitTask schedule(Plugin owner, Runnable runnable, long delay, long period, boolean runAsync) {
        BukkitTask task = new BukkitTask(owner, runnable, currentTick + Math.max(1, delay), period, runAsync);
        // A disabled owner gets an already cancelled task here, whereas Bukkit's scheduler throws
        // IllegalPluginAccessException for a plug-in that is not enabled.
        if (!owner.isEnabled()) {
            task.cancel();
            return task;
        }
        synchronized (tasks) {
            tasks.add(task);
        }
        return task;
    }

    // ---- the stand-in's own side: output, start, stop, the clock ----

    /** One line of output, colour codes stripped. */
    public synchronized void print(String line) {
        out.println(ChatColor.stripColor(line));
        out.flush();
    }

    public int nextEntityId() { return ++lastEntityId; }

    public boolean isRunning() { return running; }

    /** Starts the clock, then loads and enables the plug-in found through plugin.yml in this loader. */
    public void start(ClassLoader loader) {
        this.pluginLoader = loader;
        running = true;
        tickThread = new Thread(this::loop, "Server thread");
        tickThread.start();
        call(this::enable);
    }

    /** Disables the plug-in and stops the clock. */
    public void stop() throws InterruptedException {
        call(this::disable);
        running = false;
        tickThread.join();
        async.shutdownNow();
    }

    /** Disable, then enable again; worlds, players and entities stay. */
    public void reload() {
        call(() -> {
            disable();
            enable();
        });
    }

    /** Waits until the next tick has passed, as a player's next action would. */
    public void awaitTick() throws InterruptedException {
        long start = currentTick;
        while (running && currentTick <= start) {
            Thread.sleep(5);
        }
    }

    /** Runs the action on the tick thread and waits for it; its exception is thrown here. */
    public void call(Runnable action) {
        if (Thread.currentThread() == tickThread) {
            action.run();
            return;
        }
        FutureTask<Void> task = new FutureTask<>(action, null);
        actions.add(task);
        try {
            task.get();
        } catch (java.util.concurrent.ExecutionException e) {
            throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void loop() {
        while (running) {
            long next = System.currentTimeMillis() + TICK_MILLIS;
            tick();
            try {
                // Console actions run at once between ticks; otherwise the loop waits for the next tick.
                for (long left = TICK_MILLIS; running && left > 0; left = next - System.currentTimeMillis()) {
                    Runnable action = actions.poll(left, TimeUnit.MILLISECONDS);
                    if (action != null) action.run();
                }
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void tick() {
        currentTick++;
        List<BukkitTask> due = new ArrayList<>();
        synchronized (tasks) {
            tasks.removeIf(BukkitTask::isCancelled);
            for (BukkitTask task : tasks) {
                if (task.getNextTick() <= currentTick) due.add(task);
            }
        }
        for (BukkitTask task : due) {
            if (task.isCancelled()) continue;
            task.advance();
            if (task.isAsync()) {
                async.execute(() -> runTask(task));
            } else {
                runTask(task);
            }
        }
    }

    private void runTask(BukkitTask task) {
        try {
            task.getRunnable().run();
        } catch (Throwable t) {
            task.getOwner().getLogger().log(Level.WARNING, "Task of " + task.getOwner().getName()
                    + " generated an exception", t);
        }
    }

    private static ExecutorService newWorker() {
        return Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "Async worker");
            thread.setDaemon(true);
            return thread;
        });
    }

    /** Reads plugin.yml, creates its main class with its data folder and commands, then enables it. */
    @SuppressWarnings("unchecked")
    private void enable() {
        try (InputStream in = pluginLoader.getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IllegalStateException("plugin.yml not found");
            }
            Map<String, Object> description = new Yaml().load(in);
            String name = String.valueOf(description.get("name"));
            commands = new LinkedHashMap<>();
            Object declared = description.get("commands");
            if (declared instanceof Map<?, ?> map) {
                for (Map.Entry<?, ?> entry : map.entrySet()) {
                    Map<String, Object> settings = entry.getValue() instanceof Map<?, ?> m ? (Map<String, Object>) m : Map.of();
                    String command = String.valueOf(entry.getKey()).toLowerCase();
                    commands.put(command, new PluginCommand(command, (String) settings.get("usage")));
                }
            }
            Class<?> main = Class.forName(String.valueOf(description.get("main")), true, pluginLoader);
            plugin = (JavaPlugin) main.getDeclaredConstructor().newInstance();
            plugin.init(this, name, new File(folder, "plugins/" + name), pluginLoader, commands);
            print("[INFO] Enabling " + name + " v" + description.get("version"));
        } catch (Exception e) {
            print("[SEVERE] Could not load the plug-in: " + e);
            return;
        }
        plugin.setEnabled(true);
        try {
            plugin.onEnable();
        } catch (Throwable t) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), t);
            disable();
        }
    }

    private void disable() {
        if (plugin == null || !plugin.isEnabled()) {
            return;
        }
        print("[INFO] Disabling " + plugin.getName());
        try {
            plugin.onDisable();
        } catch (Throwable t) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), t);
        }
        plugin.setEnabled(false);
        synchronized (tasks) {
            tasks.forEach(BukkitTask::cancel);
            tasks.clear();
        }
        pluginManager.unregisterAll(plugin);
        // Async work already handed to the worker finishes before the next enable.
        async.shutdown();
        try {
            async.awaitTermination(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        async = newWorker();
    }

    // ---- what players do, played from the console ----

    public Player join(String name) {
        if (getPlayer(name) != null) {
            throw new IllegalArgumentException(name + " is already online");
        }
        Player player = new Player(this, nextEntityId(), name, worlds.get("world").getSpawnLocation());
        online.put(player.getUniqueId(), player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        online.remove(player.getUniqueId());
        player.setOnline(false);
    }

    /** Runs a command line (without its slash) for this sender; false from the executor shows the usage. */
    public void dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        String label = words[0];
        String[] args = java.util.Arrays.copyOfRange(words, 1, words.length);
        PluginCommand command = plugin != null && plugin.isEnabled() ? commands.get(label.toLowerCase()) : null;
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        try {
            if (!command.getExecutor().onCommand(sender, command, label, args) && command.getUsage() != null) {
                for (String line : command.getUsage().replace("<command>", label).split("\n")) {
                    sender.sendMessage(line);
                }
            }
        } catch (Throwable t) {
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            plugin.getLogger().log(Level.SEVERE, "Unhandled exception executing command '" + label + "'", t);
        }
    }

    public void interact(Player player) {
        pluginManager.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR));
    }

    public void drop(Player player) {
        ItemStack held = player.getInventory().getItem(player.getHeldSlot());
        if (held == null) {
            print("* " + player.getName() + " has nothing in hand");
            return;
        }
        Item item = new Item(nextEntityId(), player.getLocation(), held.clone());
        if (pluginManager.callEvent(new PlayerDropItemEvent(player, item)).isCancelled()) {
            print("* drop cancelled, " + player.getName() + " keeps " + held);
            return;
        }
        player.getInventory().setItem(player.getHeldSlot(), null);
        print("* " + player.getName() + " dropped " + held);
    }

    public void hunger(Player player) {
        FoodLevelChangeEvent event = pluginManager.callEvent(new FoodLevelChangeEvent(player, player.getFoodLevel() - 1));
        if (!event.isCancelled()) {
            player.setFoodLevel(event.getFoodLevel());
        }
        print("* " + player.getName() + " food " + player.getFoodLevel());
    }

    /** A hit by a player, or by an arrow the player shot; at 0 health the target dies. */
    public void hit(Player attacker, Entity target, double damage, boolean arrow) {
        if (!target.isValid()) {
            print("* " + describe(target) + " cannot be hit");
            return;
        }
        Entity damager = arrow ? new Projectile(nextEntityId(), attacker.getLocation(), attacker) : attacker;
        EntityDamageByEntityEvent event = pluginManager.callEvent(new EntityDamageByEntityEvent(damager, target, damage));
        if (event.isCancelled()) {
            print("* hit cancelled");
            return;
        }
        target.damaged(event, attacker, event.getFinalDamage());
        print("* " + describe(target) + " health " + target.getHealth() + "/" + target.getMaxHealth());
        if (target.getHealth() <= 0) {
            die(target);
        }
    }

    private void die(Entity entity) {
        entity.markDead();
        if (entity instanceof Player player) {
            List<ItemStack> drops = new ArrayList<>();
            for (int i = 0; i < player.getInventory().getSize(); i++) {
                if (player.getInventory().getItem(i) != null) drops.add(player.getInventory().getItem(i));
            }
            Player killer = player.getKiller();
            PlayerDeathEvent event = pluginManager.callEvent(new PlayerDeathEvent(player, drops, 0,
                    player.getName() + (killer != null ? " was slain by " + killer.getName() : " died")));
            if (event.getDeathMessage() != null) {
                broadcastMessage(event.getDeathMessage());
            }
            player.getInventory().clear();
            printDrops(player, event);
        } else {
            List<ItemStack> drops = new ArrayList<>(List.of(new ItemStack(Material.IRON_INGOT)));
            printDrops(entity, pluginManager.callEvent(new EntityDeathEvent(entity, drops, 3)));
        }
    }

    private void printDrops(Entity entity, EntityDeathEvent event) {
        print("* " + describe(entity) + " died, drops " + event.getDrops().size() + " items, "
                + event.getDroppedExp() + " exp");
    }

    /** A dead player comes back at the world's spawn, or where a listener moved the respawn. */
    public void respawn(Player player) {
        if (!player.isDead() || !player.isOnline()) {
            return;
        }
        PlayerRespawnEvent event = pluginManager.callEvent(
                new PlayerRespawnEvent(player, worlds.get("world").getSpawnLocation()));
        player.respawnAt(event.getRespawnLocation());
        print("* " + player.getName() + " respawned at " + player.getLocation());
    }

    /** The mob's AI picks a target; a listener may refuse it. */
    public void target(IronGolem mob, Entity target) {
        if (pluginManager.callEvent(new EntityTargetEvent(mob, target)).isCancelled()) {
            print("* target cancelled");
            return;
        }
        mob.setTarget(target);
        print("* " + describe(mob) + " targets " + describe(target));
    }

    public Collection<World> getWorlds() { return worlds.values(); }

    public static String describe(Entity entity) {
        if (entity instanceof Player player) return player.getName();
        return "#" + entity.getEntityId() + (entity.getCustomName() == null ? "" : " " + entity.getCustomName());
    }
}
