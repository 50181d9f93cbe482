/*
 * Keeps player stats in a stats.yml file in the plugin's data folder, with one top-level section
 * per player UUID. init must run first: it creates the file if needed and loads it into one
 * in-memory YamlConfiguration that every other method reads or changes. Each save rewrites the
 * whole file from that copy. The methods are synchronized because asynchronous tasks call them.
 */
package fr.rallefen.simplypvpsoup.data;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public class LocalYamlStorage implements PlayerStatsStorage {

    private final Plugin plugin;
    private final File file;
    private YamlConfiguration yaml;

    public LocalYamlStorage(Plugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "stats.yml");
    }

    @Override
    public void init() throws IOException {
        // mkdirs covers a data folder that does not exist yet on first start, while an existing
        // file is loaded as it is.
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        yaml = YamlConfiguration.loadConfiguration(file);
    }

    @Override
    public synchronized PlayerData load(UUID uuid, String name) {
        String key = uuid.toString();
        PlayerData data = new PlayerData(uuid, name);
        // A player with no section gets a fresh PlayerData holding only the given UUID and name,
        // so a first join starts from PlayerData's initial values.
        if (yaml.contains(key)) {
            data.setCoins(yaml.getInt(key + ".coins"));
            data.setKills(yaml.getInt(key + ".kills"));
            data.setDeaths(yaml.getInt(key + ".deaths"));
            data.setBestKillstreak(yaml.getInt(key + ".best-killstreak"));
        }
        return data;
    }

    @Override
    public synchronized void save(PlayerData data) throws IOException {
        writeToMemory(data);
        yaml.save(file);
    }

    @Override
    public synchronized void saveAll(Collection<PlayerData> data) throws IOException {
        for (PlayerData playerData : data) {
            writeToMemory(playerData);
        }
        yaml.save(file);
    }

    private void writeToMemory(PlayerData data) {
        String key = data.getUuid().toString();
        yaml.set(key + ".name", data.getName());
        yaml.set(key + ".coins", data.getCoins());
        yaml.set(key + ".kills", data.getKills());
        yaml.set(key + ".deaths", data.getDeaths());
        yaml.set(key + ".best-killstreak", data.getBestKillstreak());
    }

    @Override
    public synchronized List<PlayerData> topKills(int limit) {
        List<PlayerData> results = new ArrayList<PlayerData>();
        for (String key : yaml.getKeys(false)) {
            UUID uuid;
            try {
                uuid = UUID.fromString(key);
            } catch (IllegalArgumentException e) {
                // Top-level keys that are not UUIDs are skipped rather than failing the whole
                // ranking.
                continue;
            }
            PlayerData data = new PlayerData(uuid, yaml.getString(key + ".name", "?"));
            data.setCoins(yaml.getInt(key + ".coins"));
            data.setKills(yaml.getInt(key + ".kills"));
            data.setDeaths(yaml.getInt(key + ".deaths"));
            data.setBestKillstreak(yaml.getInt(key + ".best-killstreak"));
            results.add(data);
        }
        Collections.sort(results, new Comparator<PlayerData>() {
            @Override
            public int compare(PlayerData a, PlayerData b) {
                return Integer.compare(b.getKills(), a.getKills());
            }
        });
        // Kills are sorted in descending order, so with 5 players and a limit of 3 the first three
        // are returned, and with a limit of 10 all five are.
        return results.subList(0, Math.min(limit, results.size()));
    }

    /**
     * Nothing to release here, because every save writes the file and no handle is kept open.
     */
    @Override
    public void close() {
    }
}
