/*
 * Deletes a named teleport point through /removetp <name> for a player sender and reports whether
 * a point with that name existed.
 */
package fr.rallefen.simplypvpsoup.commands;

import fr.rallefen.simplypvpsoup.Main;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class RemoveTPCommand implements CommandExecutor {

    private final Main plugin;

    public RemoveTPCommand(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Returning false for another command name or a non-player sender makes Bukkit show the
        // command's usage from plugin.yml.
        if (command.getName().equalsIgnoreCase("removetp") && sender instanceof Player) {
            Player player = (Player) sender;
            // Exactly one argument is accepted; no arguments or several give the incorrect-usage
            // message.
            if (args.length == 1) {
                String teleportName = args[0];
                boolean success = plugin.getTPManager().removeTeleportLocation(teleportName);
                if (success) {
                    player.sendMessage(plugin.getMessage("remove-tp-success"));
                } else {
                    player.sendMessage(plugin.getMessage("remove-tp-not-found"));
                }
            } else {
                player.sendMessage(plugin.getMessage("remove-tp-incorrect-usage"));
            }
            return true;
        }
        return false;
    }
}
