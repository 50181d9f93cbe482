/*
 * Handles /spawn, a delayed teleport to the plugin's spawn point, and /setspawn, which sets that
 * point to the sender's location. /spawn starts a task that counts down once per second and is
 * cancelled if the player goes offline, changes world or moves away. When the countdown completes,
 * the task teleports the player, leaves the arena and gives the lobby kit. The teleportingPlayers
 * set links the command and the task: a UUID is added when the task starts and removed on each of
 * these endings, which blocks a second /spawn in the meantime.
 */
package fr.rallefen.simplypvpsoup.commands;

import fr.rallefen.simplypvpsoup.Main;
import fr.rallefen.simplypvpsoup.util.Kits;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class SpawnCommands implements CommandExecutor {

    private Main plugin;
    private Set<UUID> teleportingPlayers = new HashSet<>();

    public SpawnCommands(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("spawn")) {
            if (sender instanceof Player) {
                Player player = (Player) sender;
                if (teleportingPlayers.contains(player.getUniqueId())) {
                    player.sendMessage(plugin.getMessage("teleport-already-in-progress"));
                    return true;
                }
                // Check if the player is in combat
                if (plugin.getCombatTagManager() != null && plugin.getCombatTagManager().isTagged(player.getUniqueId())) {
                    player.sendMessage(plugin.getMessage("in-combat-cant-teleport"));
                    return true;
                }

                if (plugin.getSpawnLocation() == null) {
                    player.sendMessage(plugin.getMessage("spawn-not-defined"));
                    return true;
                }
                
                // The delay is in seconds from config, 5 when unset. With 5, the task first runs
                // one second after the command, prints 5, 4, 3, 2 and 1 on its first five runs,
                // and teleports on the sixth, about six seconds in. With 0 or less, it teleports
                // on the first run.
                int teleportDelay = plugin.getConfig().getInt("teleport-delay", 5);

                // The UUID is added before scheduling, so a repeated /spawn during the countdown
                // gets the in-progress message.
                teleportingPlayers.add(player.getUniqueId());
                new BukkitRunnable() {
                    Location initialLocation = player.getLocation().clone();
                    int timeLeft = teleportDelay;

                    @Override
                    public void run() {
                        if (!player.isOnline()) {
                            teleportingPlayers.remove(player.getUniqueId());
                            this.cancel();
                            return;
                        }

                        // Here the result of cancelIfMoved is ignored because it has already
                        // cancelled the task and released the UUID itself; the run then simply
                        // ends.
                        if (timeLeft > 0) {
                            String message = plugin.getMessage("teleport-countdown").replace("%seconds%", String.valueOf(timeLeft));
                            player.sendMessage(message);
                            timeLeft--;

                            // Check if player moved
                            cancelIfMoved();

                        } else if (!cancelIfMoved()) {
                            // The spawn is read again because it may have been cleared while the
                            // countdown ran.
                            if (plugin.getSpawnLocation() != null) {
                                player.teleport(plugin.getSpawnLocation());
                                plugin.getArenaManager().leave(player);
                                Kits.giveLobbyKit(plugin, player);
                            } else {
                                String message = plugin.getMessage("spawn-not-defined");
                                player.sendMessage(message);
                            }
                            teleportingPlayers.remove(player.getUniqueId());
                            this.cancel();
                        }
                    }

                    /**
                     * Cancels the teleport if the player changed world or moved more than one block.
                     * The teleport tick checks too, so a move in the last second cancels as well.
                     */
                    private boolean cancelIfMoved() {
                        // The world comparison comes first because Bukkit's distanceSquared
                        // rejects locations in different worlds; a squared distance above 1 means
                        // more than one block from the start.
                        if (!player.getWorld().equals(initialLocation.getWorld()) || player.getLocation().distanceSquared(initialLocation) > 1) {
                            teleportingPlayers.remove(player.getUniqueId());
                            player.sendMessage(plugin.getMessage("teleport-cancelled"));
                            this.cancel();
                            return true;
                        }
                        return false;
                    }
                }.runTaskTimer(plugin, 20L, 20L); // Run every second
            } else {
                sender.sendMessage(plugin.getMessage("must-be-player"));
            }
            return true;
        } else if (command.getName().equalsIgnoreCase("setspawn")) {
            if (sender instanceof Player) {
                Player player = (Player) sender;
                plugin.setSpawnLocation(player.getLocation());
                player.sendMessage(plugin.getMessage("spawn-set-success"));
            } else {
                sender.sendMessage(plugin.getMessage("must-be-player"));
            }
            return true;
        }
        return false;
    }
}
