/*
 * Handles the boss subcommands start, stop and setspawn by passing each to the boss manager and
 * replying through message keys; a missing or unknown subcommand gets the usage message.
 */
package fr.rallefen.simplypvpsoup.commands;

import fr.rallefen.simplypvpsoup.Main;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class BossCommand implements CommandExecutor {

    private final Main plugin;

    public BossCommand(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            sender.sendMessage(plugin.getMessage("boss.usage"));
            return true;
        }
        String sub = args[0].toLowerCase();

        if (sub.equals("start")) {
            // spawn() returns the key of the message to show, so the manager picks the wording; a
            // null key means the sender is told nothing.
            String key = plugin.getBossManager().spawn();
            if (key != null) sender.sendMessage(plugin.getMessage(key));
            return true;
        }

        if (sub.equals("stop")) {
            // Stopping is refused when no boss is active, so despawn is only reached while a boss
            // is live.
            if (!plugin.getBossManager().isActive()) {
                sender.sendMessage(plugin.getMessage("boss.not-active"));
                return true;
            }
            plugin.getBossManager().despawn("boss.despawned");
            sender.sendMessage(plugin.getMessage("boss.stopped"));
            return true;
        }

        if (sub.equals("setspawn")) {
            if (!(sender instanceof Player p)) {
                sender.sendMessage(plugin.getMessage("must-be-player"));
                return true;
            }
            // The spawn point is the player's own location, which is why console senders are
            // turned away above.
            plugin.getBossManager().setBossSpawnLocation(p.getLocation());
            p.sendMessage(plugin.getMessage("boss.spawn-set"));
            return true;
        }

        sender.sendMessage(plugin.getMessage("boss.usage"));
        return true;
    }
}
