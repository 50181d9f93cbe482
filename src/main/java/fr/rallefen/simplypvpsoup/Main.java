/*
 * Sets up the plugin when it is enabled and shuts it down when it is disabled. Other components
 * reach it through getInstance and the getters. onEnable writes config.yml and loads the language
 * file first. It then builds the managers, registers their listeners, binds their commands and
 * starts their tasks, and it reads the spawn point last. onDisable stops the duel, boss,
 * scoreboard, combat-tag and player-data managers, skipping any that were never created. The spawn
 * point and the message table are fields backed by config.yml and lang/<code>.yml.
 */
package fr.rallefen.simplypvpsoup;

import fr.rallefen.simplypvpsoup.arena.ArenaManager;
import fr.rallefen.simplypvpsoup.boss.BossListener;
import fr.rallefen.simplypvpsoup.boss.BossManager;
import fr.rallefen.simplypvpsoup.combat.CombatTagManager;
import fr.rallefen.simplypvpsoup.commands.BossCommand;
import fr.rallefen.simplypvpsoup.commands.DuelArenaCommand;
import fr.rallefen.simplypvpsoup.commands.DuelCommand;
import fr.rallefen.simplypvpsoup.commands.RemoveTPCommand;
import fr.rallefen.simplypvpsoup.commands.SetTPCommand;
import fr.rallefen.simplypvpsoup.commands.SpawnCommands;
import fr.rallefen.simplypvpsoup.commands.TopKillsCommand;
import fr.rallefen.simplypvpsoup.data.PlayerDataManager;
import fr.rallefen.simplypvpsoup.duel.DuelArenaManager;
import fr.rallefen.simplypvpsoup.duel.DuelListener;
import fr.rallefen.simplypvpsoup.duel.DuelManager;
import fr.rallefen.simplypvpsoup.listeners.CombatListener;
import fr.rallefen.simplypvpsoup.listeners.HealListeners;
import fr.rallefen.simplypvpsoup.listeners.KillRewardListener;
import fr.rallefen.simplypvpsoup.listeners.PlayerDataListener;
import fr.rallefen.simplypvpsoup.listeners.PvPSoupManager;
import fr.rallefen.simplypvpsoup.scoreboard.ScoreboardManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class Main extends JavaPlugin {
    /**
     * Each code here must have a bundled lang/<code>.yml, because loadMessages extracts every one
     * of them with saveResource, which throws when the resource is missing from the jar.
     */
    private static final String[] SUPPORTED_LANGUAGES = {"fr", "en", "es", "it", "de", "pt", "nl", "pl"};
    private Location spawnLocation;
    /**
     * Set at the very start of onEnable and never cleared, so getInstance returns null only before
     * the first enable.
     */
    private static Main instance;

    private YamlConfiguration messagesConfig;
    private TPManager tpManager;
    private PlayerDataManager playerDataManager;
    private CombatTagManager combatTagManager;
    private ScoreboardManager scoreboardManager;
    private BossManager bossManager;
    private ArenaManager arenaManager;
    private DuelArenaManager duelArenaManager;
    private DuelManager duelManager;

    @Override
    public void onEnable() {
        // Assigned before any manager or listener is built, so their constructors can already call
        // getInstance.
        instance = this;

        System.out.println("Pvpsoup On");

        // config.yml has to exist before loadMessages, because loadMessages reads its "language"
        // key.
        saveDefaultConfig();
        loadMessages();

        tpManager = new TPManager(this);
        arenaManager = new ArenaManager();

        getServer().getPluginManager().registerEvents(new HealListeners(this), this);

        SpawnCommands spawnCommands = new SpawnCommands(this);
        bindCommand("spawn", spawnCommands);
        bindCommand("setspawn", spawnCommands);

        // Copies bundled default keys that are missing from an existing config.yml into memory,
        // and saveConfig then writes them back to disk.
        getConfig().options().copyDefaults(true);
        saveConfig();
        getServer().getPluginManager().registerEvents(new PvPSoupManager(this), this);
        bindCommand("settp", new SetTPCommand(this));
        bindCommand("removetp", new RemoveTPCommand(this));

        playerDataManager = new PlayerDataManager(this);
        combatTagManager = new CombatTagManager(this);
        scoreboardManager = new ScoreboardManager(this);
        bossManager = new BossManager(this);

        // Initialised before its listener is registered, so join and quit events never reach an
        // uninitialised data manager.
        playerDataManager.init();
        getServer().getPluginManager().registerEvents(new PlayerDataListener(this), this);
        bindCommand("topkills", new TopKillsCommand(this));

        combatTagManager.start();
        getServer().getPluginManager().registerEvents(new KillRewardListener(this), this);
        getServer().getPluginManager().registerEvents(new CombatListener(this, combatTagManager), this);

        getServer().getPluginManager().registerEvents(scoreboardManager, this);
        scoreboardManager.start();

        getServer().getPluginManager().registerEvents(new BossListener(bossManager), this);
        bindCommand("boss", new BossCommand(this));
        // On nettoie d'abord les boss laissés par un redémarrage avant d'en créer un nouveau.
        bossManager.cleanupStaleBosses();
        bossManager.start();

        // The arenas are loaded before DuelManager is constructed with this manager.
        duelArenaManager = new DuelArenaManager(this);
        duelArenaManager.load();
        duelManager = new DuelManager(this, duelArenaManager);

        getServer().getPluginManager().registerEvents(new DuelListener(duelManager), this);
        bindCommand("duel", new DuelCommand(this));
        bindCommand("duelarena", new DuelArenaCommand(this));
        // Started only after duelManager is assigned, because the timer task dereferences that
        // field.
        startDuelRequestCleanup();
        // Runs last, and a failure here only logs a warning. spawnLocation then stays null until
        // /setspawn sets it.
        try {
            loadSpawnLocation();
        } catch (Exception e) {
            getLogger().warning("Spawn illisible dans config.yml, redéfinissez-le avec /setspawn : " + e);
        }
    }

    @Override
    public void onDisable() {
        System.out.println("Pvpsoup off");
        // Each manager is null-checked because a failed onEnable can leave the later fields
        // unassigned. playerDataManager is shut down last, after the other managers have stopped.
        if (duelManager != null) {
            duelManager.stopAll();
        }
        if (bossManager != null) {
            bossManager.stop();
        }
        if (scoreboardManager != null) {
            scoreboardManager.stop();
        }
        if (combatTagManager != null) {
            combatTagManager.stop();
        }
        if (playerDataManager != null) {
            playerDataManager.shutdown();
        }
        // Restores the server's recipe list to its defaults, which drops any recipes added while
        // the plugin was enabled.
        getServer().resetRecipes();
    }

    /**
     * getCommand returns null for a name not declared in plugin.yml. In that case the command is
     * only logged as unavailable and enabling carries on.
     */
    private void bindCommand(String commandName, CommandExecutor executor) {
        PluginCommand command = getCommand(commandName);
        if (command == null) {
            getLogger().warning("Commande /" + commandName + " absente de plugin.yml, elle sera indisponible.");
            return;
        }
        command.setExecutor(executor);
    }

    public static Main getInstance() {
        return instance;
    }

    public TPManager getTPManager() {
        return tpManager;
    }
    public PlayerDataManager getPlayerDataManager() { return playerDataManager; }
    public CombatTagManager getCombatTagManager() { return combatTagManager; }
    public BossManager getBossManager() { return bossManager; }
    public ArenaManager getArenaManager() { return arenaManager; }
    public DuelManager getDuelManager() { return duelManager; }

    public DuelArenaManager getDuelArenaManager() { return duelArenaManager; }
    /**
     * 20L * 30 is 600 ticks, which is 30 seconds at 20 ticks per second. The first purge runs 30
     * seconds after enable and then every 30 seconds on the main thread.
     */
    private void startDuelRequestCleanup() {
        new BukkitRunnable() {
            @Override
            public void run() {
                duelManager.purgeExpiredRequests();
            }
        }.runTaskTimer(this, 20L * 30, 20L * 30);
    }

    public Location getSpawnLocation() {
        return spawnLocation;
    }
    /**
     * The location is kept in memory even when saveSpawnLocation skips it because it has no world.
     * Such a spawn is lost on restart.
     */
    public void setSpawnLocation(Location location) {
        this.spawnLocation = location;
        saveSpawnLocation();
    }

    /**
     * Accepts two forms under "spawn": a serialized Location object, or a section with world, x,
     * y, z, yaw and pitch. If neither is present, spawnLocation is left unchanged.
     */
    private void loadSpawnLocation() {
        Object rawSpawn = getConfig().get("spawn");
        if (rawSpawn instanceof Location) {
            spawnLocation = (Location) rawSpawn;
            return;
        }

        ConfigurationSection section = getConfig().getConfigurationSection("spawn");
        if (section == null) {
            return;
        }
        // A missing world name falls back to "world". An unloaded world leaves the spawn unset
        // instead of building a Location with a null world.
        String worldName = section.getString("world", "world");
        World world = getServer().getWorld(worldName);
        if (world == null) {
            getLogger().warning("Monde \"" + worldName + "\" introuvable : spawn non chargé.");
            return;
        }
        // Any missing coordinate reads as 0, so a section with only a world yields that world's
        // origin.
        spawnLocation = new Location(
                world,
                section.getDouble("x"),
                section.getDouble("y"),
                section.getDouble("z"),
                (float) section.getDouble("yaw"),
                (float) section.getDouble("pitch")
        );
    }

    private void saveSpawnLocation() {
        if (spawnLocation == null || spawnLocation.getWorld() == null) {
            return;
        }
        // The whole key is cleared first, so an earlier serialized Location is replaced and only
        // the section form is written.
        getConfig().set("spawn", null);
        getConfig().set("spawn.world", spawnLocation.getWorld().getName());
        getConfig().set("spawn.x", spawnLocation.getX());
        getConfig().set("spawn.y", spawnLocation.getY());
        getConfig().set("spawn.z", spawnLocation.getZ());
        getConfig().set("spawn.yaw", spawnLocation.getYaw());
        getConfig().set("spawn.pitch", spawnLocation.getPitch());
        saveConfig();
    }
    /**
     * Extracts the bundled language files, picks the configured one and falls back to fr when its
     * file is absent. It then merges the bundled keys into the loaded file.
     */
    private void loadMessages() {
        for (String lang : SUPPORTED_LANGUAGES) {
            // With replace false, files that already exist in the data folder keep the admin's
            // edits.
            saveResource("lang/" + lang + ".yml", false);
        }

        String lang = getConfig().getString("language", "fr");
        File langFile = new File(getDataFolder(), "lang/" + lang + ".yml");
        if (!langFile.exists()) {
            getLogger().warning("Langue \"" + lang + "\" introuvable dans lang/, utilisation du français par défaut.");
            lang = "fr";
            langFile = new File(getDataFolder(), "lang/fr.yml");
        }

        messagesConfig = YamlConfiguration.loadConfiguration(langFile);

        // This can be null for a language file the admin added that has no bundled counterpart. In
        // that case no defaults are merged and the file is not rewritten.
        InputStream defaultsStream = getResource("lang/" + lang + ".yml");
        if (defaultsStream != null) {
            YamlConfiguration defaultsConfig = YamlConfiguration.loadConfiguration(
                    new InputStreamReader(defaultsStream, StandardCharsets.UTF_8));
            messagesConfig.setDefaults(defaultsConfig);
            // Adds any keys present in the jar but missing from the disk file, then saves, so the
            // file on disk gains new messages without losing edited ones.
            messagesConfig.options().copyDefaults(true);
            try {
                messagesConfig.save(langFile);
            } catch (IOException e) {
                getLogger().warning("Impossible de mettre à jour " + langFile.getName() + " : " + e.getMessage());
            }
        }
    }

    /**
     * Needs onEnable to have run loadMessages, otherwise messagesConfig is null. An unknown key
     * returns a placeholder text that contains the key instead of null.
     */
    public String getMessage(String key) {
        if (messagesConfig.contains(key)) {
            return messagesConfig.getString(key);
        }
        return "Message non trouvé pour : " + key;
    }

}
