package fr.rallefen.simplypvpsoup.duel;

import fr.rallefen.simplypvpsoup.Main;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Registre des arènes de duel persisté dans duelarenas.yml (dossier de données du plugin).
 * Un monde introuvable est signalé dans les logs et le point correspondant est ignoré ;
 * l'arène reste alors incomplète et n'apparaît donc pas dans
 * {@link DuelManager#findFreeArena()}.
 */
public class DuelArenaManager {

    private final Main plugin;
    private final File file;
    /**
     * Keys are the arena name lower-cased with Locale.ROOT, so names that differ only in case
     * share one entry.
     */
    private final Map<String, DuelArena> arenas = new LinkedHashMap<>(); // clé = nom en minuscules

    public DuelArenaManager(Main plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "duelarenas.yml");
    }

    // -------- Chargement / sauvegarde --------

    public void load() {
        // The registry is always rebuilt from scratch. A missing file or a missing "arenas"
        // section leaves it empty.
        arenas.clear();
        if (!file.exists()) {
            return;
        }
        ConfigurationSection root = YamlConfiguration.loadConfiguration(file)
                .getConfigurationSection("arenas");
        if (root == null) {
            return;
        }
        for (String key : root.getKeys(false)) {
            // If ".name" is absent, the YAML key itself becomes the display name.
            DuelArena arena = new DuelArena(root.getString(key + ".name", key));
            arena.setSpawn1(readLocation(root.getConfigurationSection(key + ".spawn1")));
            arena.setSpawn2(readLocation(root.getConfigurationSection(key + ".spawn2")));
            // La clé YAML peut différer de la casse du nom : on la réécrit au save.
            arenas.put(key.toLowerCase(Locale.ROOT), arena);
        }
    }

    /** Relit un point d'arène. {@code null} = point pas encore posé (à l'écriture, même convention). */
    private Location readLocation(ConfigurationSection section) {
        if (section == null || !section.contains("world")) {
            return null;
        }
        World world = plugin.getServer().getWorld(section.getString("world"));
        if (world == null) {
            plugin.getLogger().warning("Monde \"" + section.getString("world")
                    + "\" introuvable : point d'arène de duel ignoré.");
            return null;
        }
        // Missing coordinates read as 0. Yaw and pitch are stored as doubles and cast back to
        // float.
        return new Location(world, section.getDouble("x"), section.getDouble("y"),
                section.getDouble("z"),
                (float) section.getDouble("yaw"), (float) section.getDouble("pitch"));
    }

    /** Sérialise l'intégralité des arènes dans duelarenas.yml (un point manquant disparaît). */
    public void save() {
        // A fresh config is built on every save, so the file holds exactly the in-memory map,
        // under lower-case keys.
        YamlConfiguration config = new YamlConfiguration();
        for (Map.Entry<String, DuelArena> entry : arenas.entrySet()) {
            String base = "arenas." + entry.getKey();
            DuelArena arena = entry.getValue();
            config.set(base + ".name", arena.getName());
            writeLocation(config, base + ".spawn1", arena.getSpawn1());
            writeLocation(config, base + ".spawn2", arena.getSpawn2());
        }
        try {
            config.save(file);
        } catch (IOException e) {
            // A failed write is only logged. The in-memory change stays, and create/delete still
            // return true.
            plugin.getLogger().severe("Impossible d'enregistrer duelarenas.yml : " + e.getMessage());
        }
    }

    private void writeLocation(YamlConfiguration config, String base, Location location) {
        // An unset point writes nothing, so readLocation returns null for it on the next load.
        if (location == null || location.getWorld() == null) {
            return;
        }
        config.set(base + ".world", location.getWorld().getName());
        config.set(base + ".x", location.getX());
        config.set(base + ".y", location.getY());
        config.set(base + ".z", location.getZ());
        config.set(base + ".yaw", location.getYaw());
        config.set(base + ".pitch", location.getPitch());
    }

    // -------- CRUD --------

    /** Arène par nom (insensible à la casse), {@code null} si absente. */
    public DuelArena get(String name) {
        return name == null ? null : arenas.get(name.toLowerCase(Locale.ROOT));
    }

    /** Crée une arène vierge (points non posés). {@code false} si le nom est déjà pris. */
    public boolean create(String name) {
        // The name must be non-null. Its original casing is kept as the display name.
        String key = name.toLowerCase(Locale.ROOT);
        if (arenas.containsKey(key)) {
            return false;
        }
        arenas.put(key, new DuelArena(name));
        save();
        return true;
    }

    /**
     * Case-insensitive. Returns false without saving when no arena has this name.
     */
    public boolean delete(String name) {
        if (arenas.remove(name.toLowerCase(Locale.ROOT)) == null) {
            return false;
        }
        save();
        return true;
    }

    /** Vue directe sur les arènes ; l'écriture passe par {@link #create}/{@link #delete}. */
    public Collection<DuelArena> getAll() {
        // Iteration follows insertion order (file order after load, then creation order), which
        // decides which arena findFreeArena picks first.
        return arenas.values();
    }
}
