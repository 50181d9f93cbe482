// Stand-in for the Bukkit server API (see README): what managers and storages need of the plug-in.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;

public interface Plugin {

    YamlConfiguration getConfig();

    void saveConfig();

    File getDataFolder();

    Server getServer();

    Logger getLogger();

    String getName();

    boolean isEnabled();
}
