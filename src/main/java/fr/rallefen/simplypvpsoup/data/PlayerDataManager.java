/*
 * Keeps an in-memory PlayerData for each online player and moves it to and from a
 * PlayerStatsStorage chosen at init, either MySQL or the local YAML file. Loads and saves run in
 * asynchronous Bukkit tasks, while merging a loaded record into the cache happens back on the main
 * thread. An entry counts as loaded only after that merge, and only loaded entries are written, so
 * an unfinished or failed load never replaces stored totals. Quit saves pass through the saving
 * map so that a quick rejoin reads the pending values.
 */
package fr.rallefen.simplypvpsoup.data;

import fr.rallefen.simplypvpsoup.Main;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class PlayerDataManager {

    /**
     * 6000 ticks is five minutes at the nominal 20 ticks per second, and it serves as both the
     * first delay and the period of the autosave timer.
     */
    private static final long AUTOSAVE_INTERVAL_TICKS = 6000L;

    private final Main plugin;
    private final Map<UUID, PlayerData> cache = new ConcurrentHashMap<UUID, PlayerData>();
    /**
     * Entries saved at quit whose save has not finished yet. A load meanwhile merges these instead of
     * the stored values, which are not written yet.
     */
    private final Map<UUID, PlayerData> saving = new ConcurrentHashMap<UUID, PlayerData>();
    private PlayerStatsStorage storage;
    private BukkitTask autosaveTask;

    public PlayerDataManager(Main plugin) {
        this.plugin = plugin;
    }

    public void init() {
        // Any value other than mysql (ignoring case) selects the local file. A MySQL failure in
        // construction or init also falls back to it.
        String type = plugin.getConfig().getString("storage.type", "local");
        if (type.equalsIgnoreCase("mysql")) {
            try {
                PlayerStatsStorage mysql = new MySQLStorage(plugin);
                mysql.init();
                this.storage = mysql;
            } catch (Exception e) {
                plugin.getLogger().severe("Connexion MySQL impossible (" + e.getMessage()
                        + "), retour au stockage local.");
                this.storage = createLocalStorage();
            }
        } else {
            this.storage = createLocalStorage();
        }

        autosaveTask = new BukkitRunnable() {
            @Override
            public void run() {
                saveAll();
            }
        }.runTaskTimerAsynchronously(plugin, AUTOSAVE_INTERVAL_TICKS, AUTOSAVE_INTERVAL_TICKS);

        // Players already online when init runs, such as after a plugin reload, get no join event,
        // so they are loaded here.
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            loadPlayer(player);
        }
    }

    /**
     * The storage is returned even when init failed, so the storage field is never null. Later
     * failures are caught and logged where each call is made.
     */
    private PlayerStatsStorage createLocalStorage() {
        PlayerStatsStorage local = new LocalYamlStorage(plugin);
        try {
            local.init();
        } catch (Exception e) {
            plugin.getLogger().severe("Stockage local des statistiques impossible : " + e.getMessage());
        }
        return local;
    }

    public void loadPlayer(final Player player) {
        final UUID uuid = player.getUniqueId();
        final String name = player.getName();

        PlayerData existing = cache.get(uuid);
        // An existing but unloaded entry falls through and schedules another load. The first
        // result to arrive is merged, and the later one is dropped by the isLoaded check below.
        if (existing != null && existing.isLoaded()) {
            return;
        }
        if (existing == null) {
            // The placeholder goes in at once so that stats earned before the load finishes have
            // somewhere to accumulate.
            cache.put(uuid, new PlayerData(uuid, name));
        }

        new BukkitRunnable() {
            @Override
            public void run() {
                PlayerData loaded;
                try {
                    PlayerData saved = saving.get(uuid);
                    // A quit save that is still running holds newer values than storage, so those
                    // values are used instead.
                    loaded = saved != null ? saved : storage.load(uuid, name);
                } catch (Exception e) {
                    plugin.getLogger().severe("Impossible de charger les statistiques de " + name
                            + " : " + e.getMessage());
                    // On failure the entry stays unloaded, so it is never saved and its session
                    // gains are lost on quit unless a later loadPlayer succeeds.
                    return;
                }
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        PlayerData current = cache.get(uuid);
                        // Either the player left meanwhile and the entry was removed, or another
                        // load already merged.
                        if (current == null || current.isLoaded()) {
                            return;
                        }
                        // Stats gained while loading are added on top of the stored ones
                        current.setCoins(current.getCoins() + loaded.getCoins());
                        current.setKills(current.getKills() + loaded.getKills());
                        current.setDeaths(current.getDeaths() + loaded.getDeaths());
                        // Best killstreak is a record rather than a count, so the higher value
                        // wins: a stored 7 and a session streak of 4 give 7.
                        current.setBestKillstreak(Math.max(current.getBestKillstreak(), loaded.getBestKillstreak()));
                        current.setLoaded(true);
                    }
                }.runTask(plugin);
            }
        }.runTaskAsynchronously(plugin);
    }

    public PlayerData getOrCreate(Player player) {
        PlayerData data = cache.get(player.getUniqueId());
        if (data == null) {
            loadPlayer(player);
            // loadPlayer has just put a placeholder, so this is never null here but may still be
            // unloaded.
            data = cache.get(player.getUniqueId());
        }
        return data;
    }

    public void unloadPlayer(Player player) {
        UUID uuid = player.getUniqueId();
        final PlayerData data = cache.remove(uuid);
        // An unloaded entry holds only session gains, and saving it would replace the stored totals.
        if (data == null || !data.isLoaded()) {
            return;
        }
        // The entry is registered before the async save starts so that a rejoin in between finds
        // it.
        saving.put(uuid, data);
        new BukkitRunnable() {
            @Override
            public void run() {
                try {
                    storage.save(data);
                } catch (Exception e) {
                    plugin.getLogger().severe("Impossible de sauvegarder les statistiques de " + data.getName()
                            + " : " + e.getMessage());
                } finally {
                    // The two-argument remove deletes the entry only while it still maps to this
                    // object, so a newer pending save for the same player is kept.
                    saving.remove(data.getUuid(), data);
                }
            }
        }.runTaskAsynchronously(plugin);
    }

    public PlayerData get(UUID uuid) {
        return cache.get(uuid);
    }

    public void fetchTopKills(final int limit, final Consumer<List<PlayerData>> callback) {
        new BukkitRunnable() {
            @Override
            public void run() {
                List<PlayerData> fromStorage;
                try {
                    // The extra rows cover players whose stored row merge replaces with their
                    // cached one. With a limit of 10 and 3 cached players, 13 rows are requested,
                    // so 10 distinct players remain even if all 3 are among them.
                    fromStorage = storage.topKills(limit + cache.size());
                } catch (Exception e) {
                    plugin.getLogger().severe("Classement des kills indisponible : " + e.getMessage());
                    // The ranking then comes from loaded cache entries only, and the callback
                    // still runs on the main thread.
                    fromStorage = Collections.emptyList();
                }
                final List<PlayerData> finalFromStorage = fromStorage;
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        callback.accept(merge(finalFromStorage, limit));
                    }
                }.runTask(plugin);
            }
        }.runTaskAsynchronously(plugin);
    }

    /**
     * Loaded cache entries overwrite stored rows with the same UUID, because the cache holds the
     * live totals.
     */
    private List<PlayerData> merge(List<PlayerData> fromStorage, int limit) {
        Map<UUID, PlayerData> merged = new LinkedHashMap<UUID, PlayerData>();
        for (PlayerData data : fromStorage) {
            merged.put(data.getUuid(), data);
        }
        for (PlayerData cached : cache.values()) {
            if (cached.isLoaded()) {
                merged.put(cached.getUuid(), cached);
            }
        }
        List<PlayerData> results = new ArrayList<PlayerData>(merged.values());
        Collections.sort(results, new Comparator<PlayerData>() {
            @Override
            public int compare(PlayerData a, PlayerData b) {
                return Integer.compare(b.getKills(), a.getKills());
            }
        });
        // Collections.sort is stable, so equal kill counts keep storage order, followed by cached
        // players that storage did not return.
        return results.subList(0, Math.min(limit, results.size()));
    }

    /**
     * Runs off the main thread from the autosave timer, and on the calling thread at shutdown. The
     * concurrent cache can be iterated while players join or leave. Unloaded entries are left out
     * because they hold only session gains.
     */
    private void saveAll() {
        List<PlayerData> loaded = new ArrayList<PlayerData>();
        for (PlayerData data : cache.values()) {
            if (data.isLoaded()) {
                loaded.add(data);
            }
        }
        try {
            // A failure is only logged, and the next autosave or shutdown retries with the cache
            // as it is then.
            storage.saveAll(loaded);
        } catch (Exception e) {
            plugin.getLogger().severe("Sauvegarde groupée des statistiques impossible : " + e.getMessage());
        }
    }

    public void shutdown() {
        if (autosaveTask != null) {
            // The task is null if init never ran. Cancelling first stops further timed saves from
            // being scheduled around the final one.
            autosaveTask.cancel();
        }
        saveAll();
        storage.close();
    }
}
