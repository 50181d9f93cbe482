/*
 * Manages the lobby and soup-PvP flow for each player. On join and on respawn, the player leaves
 * the arena and receives the lobby kit; on join, a task one tick later may teleport them and gives
 * the kit again. Right-clicking with mushroom soup heals the player and turns the soup into a
 * bowl. Right-clicking with an iron sword teleports the player to a random configured point, gives
 * the combat kit and registers them as in the arena. Sword drops and every hunger change are
 * cancelled, death messages are hidden, and a respawn can be forced one tick after death.
 */
package fr.rallefen.simplypvpsoup.listeners;

import fr.rallefen.simplypvpsoup.Main;
import fr.rallefen.simplypvpsoup.util.Kits;

import java.util.List;
import java.util.Random;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class HealListeners implements Listener {

	private final Main plugin;

    public HealListeners(Main plugin) {
        this.plugin = plugin;
    }

	@EventHandler
    public void onJoin(PlayerJoinEvent event) {
        final Player player = event.getPlayer();

        // Sortie de l'arène et kit lobby dès la connexion
        plugin.getArenaManager().leave(player);
        Kits.giveLobbyKit(plugin, player);

        // On réapplique un tick plus tard (téléportation éventuelle + kit lobby)
        new BukkitRunnable() {
            @Override
            public void run() {
                // The player may disconnect during the one-tick delay, so nothing is applied to an
                // offline player.
                if (!player.isOnline()) return;

                // TP au spawn custom si défini, sinon au spawn du monde
                if (plugin.getConfig().getBoolean("teleport-on-join", true)) {
                    // Without a custom spawn, the fallback is the spawn of the world the player is
                    // currently in.
                    Location spawnLoc = plugin.getSpawnLocation() != null
                            ? plugin.getSpawnLocation()
                            : player.getWorld().getSpawnLocation();
                    player.teleport(spawnLoc);
                }

                Kits.giveLobbyKit(plugin, player);
            }
        }.runTaskLater(plugin, 1L);
    }

    @EventHandler
    public void onRespawn(PlayerRespawnEvent event) {
        final Player player = event.getPlayer();

        plugin.getArenaManager().leave(player);

        if (plugin.getSpawnLocation() != null) {
            // If no custom spawn is set, the respawn location chosen by the server is kept.
            event.setRespawnLocation(plugin.getSpawnLocation());
        }

        Kits.giveLobbyKit(plugin, player);
    }

	@EventHandler
    public void Heal(PlayerInteractEvent event) {
		Player player = event.getPlayer();
		Action action = event.getAction();
		
		if(!(action == Action.RIGHT_CLICK_AIR || action == Action.RIGHT_CLICK_BLOCK))
			return;
		
		if(player.getItemInHand().getType().equals(Material.MUSHROOM_SOUP)) {
			double health = player.getHealth();
			// The heal amount is read from the config on every click, so a config change applies
			// without a restart.
			int heal = plugin.getConfig().getInt("heal", 7);
			
			// With max 20 and heal 7, a player at 10 health gets 10 + 7 = 17, while a player at 15
			// is above 13 and is capped at 20.
			if(health <= (player.getMaxHealth() - heal)) {
				player.setHealth(health + heal);
			} else {
				player.setHealth(player.getMaxHealth());
			}
			
			// This compares the health from before healing, so a player at full health keeps the
			// soup instead of wasting it.
			if(health != player.getMaxHealth())
				player.getItemInHand().setType(Material.BOWL);
		} else if(player.getItemInHand().getType().equals(Material.IRON_SWORD)) {
			// Tirage direct d'un point dans le pool configuré
			List<Location> locations = plugin.getTPManager().getTeleportLocations();
			// An empty pool only sends a message, but the click is still cancelled below.
			if (locations.isEmpty()) {
				player.sendMessage(plugin.getMessage("teleport-not-defined"));
			} else {
				// On téléporte
				player.teleport(locations.get(new Random().nextInt(locations.size())));

				// On livre le kit de combat PvP
				Kits.giveCombatKit(player);
                // Entrée en arène
                plugin.getArenaManager().enter(player);

				// On envoie un message de confirmation
				player.sendMessage(plugin.getMessage("pvp-enabled"));
			}

			// Only the sword branch cancels the interaction; soup right-clicks go through.
			event.setCancelled(true);
		}
	}
    
    @EventHandler
    public void drop(PlayerDropItemEvent event) {
    	// Only iron swords are blocked from being dropped; every other item drops normally.
    	if(event.getItemDrop().getItemStack().getType().equals(Material.IRON_SWORD))
    		event.setCancelled(true);
    }
    
    @EventHandler
    public void food(FoodLevelChangeEvent event) {
    	// Every food level change is cancelled for everyone, whether it would go up or down.
    	event.setCancelled(true);
    }
    
    @EventHandler
    public void death(PlayerDeathEvent event) {
        event.setDeathMessage(null);

        if (!plugin.getConfig().getBoolean("auto-respawn", true))
            return;

        final Player player = event.getEntity();
        new BukkitRunnable() {
            @Override
            public void run() {
                // The isDead check skips the forced respawn if the player already respawned during
                // the one-tick delay.
                if (player.isOnline() && player.isDead()) {
                   player.spigot().respawn();
                }
            }
        }.runTaskLater(plugin, 1L);
    }
}
