/*
 * Loads a player's stats into PlayerDataManager on join and hands the player back to unloadPlayer
 * on quit. The manager is fetched from the plugin on each event rather than kept in a field.
 */
package fr.rallefen.simplypvpsoup.listeners;

import fr.rallefen.simplypvpsoup.Main;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Charge les statistiques à la connexion et les sauvegarde à la déconnexion.
 */
public class PlayerDataListener implements Listener {

    private final Main plugin;

    public PlayerDataListener(Main plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        plugin.getPlayerDataManager().loadPlayer(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        plugin.getPlayerDataManager().unloadPlayer(event.getPlayer());
    }
}
