/*
 * Stores the player's current location as a teleport point under the name given to /settp; console
 * senders and other command names fall through with false.
 */
package fr.rallefen.simplypvpsoup.commands;

import fr.rallefen.simplypvpsoup.Main;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SetTPCommand implements CommandExecutor {

    private final Main plugin;

    public SetTPCommand(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("settp") && sender instanceof Player) {
            Player player = (Player) sender;
            if (args.length == 1) {
                String teleportName = args[0];
                // The name is passed exactly as typed; whether an existing point with the same
                // name is replaced is up to the manager.
                plugin.getTPManager().addTeleportLocation(teleportName, player.getLocation());
                player.sendMessage(plugin.getMessage("set-tp-success"));
            } else {
                player.sendMessage(plugin.getMessage("set-tp-incorrect-usage"));
            }
            return true;
        }
        return false;
    }
}
