/*
 * Stores named teleport points as world, x, y, z, yaw and pitch fields under
 * "teleportLocations.<name>" in the plugin's main config. Because it holds the same config object
 * that the plugin saves, its writes and the plugin's saveConfig calls persist together. Reads
 * rebuild Location objects on every call, and adds and removes save the file immediately.
 */
package fr.rallefen.simplypvpsoup;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.Configuration;
import org.bukkit.plugin.Plugin;

public class TPManager {

    private final Plugin plugin;
    private final Configuration config;

    public TPManager(Plugin plugin) {
        this.plugin = plugin;
        this.config = plugin.getConfig();
        this.config.options().copyDefaults(true);
    }

    public List<Location> getTeleportLocations() {
        List<Location> locations = new ArrayList<>();

        // A point whose world name is missing or whose world is not loaded is skipped with a
        // warning, so the list can be shorter than the number of keys. Missing coordinates read as
        // 0.
        if (config.contains("teleportLocations")) {
            for (String key : config.getConfigurationSection("teleportLocations").getKeys(false)) {
                double x = config.getDouble("teleportLocations." + key + ".x");
                double y = config.getDouble("teleportLocations." + key + ".y");
                double z = config.getDouble("teleportLocations." + key + ".z");
                float yaw = (float) config.getDouble("teleportLocations." + key + ".yaw");
                float pitch = (float) config.getDouble("teleportLocations." + key + ".pitch");
                String worldName = config.getString("teleportLocations." + key + ".world");

                World world = worldName != null ? plugin.getServer().getWorld(worldName) : null;
                if (world == null) {
                    plugin.getLogger().warning("Point de téléportation \"" + key + "\" ignoré : monde \"" + worldName + "\" introuvable.");
                    continue;
                }

                locations.add(new Location(world, x, y, z, yaw, pitch));
            }
        }

        return locations;
    }

    /**
     * Adding an existing name overwrites its fields. A name containing a dot becomes nested config
     * keys.
     */
    public void addTeleportLocation(String name, Location loc) {
        config.set("teleportLocations." + name + ".x", loc.getX());
        config.set("teleportLocations." + name + ".y", loc.getY());
        config.set("teleportLocations." + name + ".z", loc.getZ());
        config.set("teleportLocations." + name + ".yaw", loc.getYaw());
        config.set("teleportLocations." + name + ".pitch", loc.getPitch());
        config.set("teleportLocations." + name + ".world", loc.getWorld().getName());
        plugin.saveConfig();
    }

    /**
     * Returns false and skips the save when the name is absent. Otherwise it removes the whole
     * subsection and writes the file.
     */
    public boolean removeTeleportLocation(String name) {
        if (config.contains("teleportLocations." + name)) {
            config.set("teleportLocations." + name, null);
            plugin.saveConfig();
            return true;
        }
        return false;
    }
}
