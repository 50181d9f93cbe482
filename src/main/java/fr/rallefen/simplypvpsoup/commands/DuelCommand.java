/*
 * Handles duel challenges between online players. /duel <name> sends a request, and /duel
 * accept|deny <name> answers a pending request from that player; nothing works while the duel
 * manager is disabled. Before a request is sent or a duel is started, both players are checked for
 * an ongoing duel, the acting player for a combat tag, and the manager is asked for a free arena.
 * The request bookkeeping and the duel itself are handled by the duel manager.
 */
package fr.rallefen.simplypvpsoup.commands;

import fr.rallefen.simplypvpsoup.Main;
import fr.rallefen.simplypvpsoup.duel.DuelArena;
import fr.rallefen.simplypvpsoup.duel.DuelManager;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class DuelCommand implements CommandExecutor {

    private final Main plugin;

    public DuelCommand(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getMessage("must-be-player"));
            return true;
        }

        DuelManager dm = plugin.getDuelManager();
        if (!dm.isEnabled()) {
            player.sendMessage(plugin.getMessage("duel.disabled"));
            return true;
        }

        if (args.length == 0) {
            player.sendMessage(plugin.getMessage("duel.usage"));
            return true;
        }

        String sub = args[0].toLowerCase();

        // Any first argument other than accept or deny is treated as a player name and handed to
        // sendRequest.
        if (sub.equals("accept") || sub.equals("deny")) {
            if (args.length < 2) {
                player.sendMessage(plugin.getMessage("duel.usage"));
                return true;
            }
            Player from = plugin.getServer().getPlayer(args[1]);
            if (from == null) {
                player.sendMessage(plugin.getMessage("duel.player-not-found")
                        .replace("%player%", args[1]));
                return true;
            }
            // hasRequest takes the receiver first and the challenger second; here the sender is
            // the receiver and args[1] names the challenger.
            if (!dm.hasRequest(player, from)) {
                player.sendMessage(plugin.getMessage("duel.no-pending-request")
                        .replace("%player%", from.getName()));
                return true;
            }
            if (sub.equals("deny")) {
                // Denying drops the pending request and notifies both players, while accepting
                // goes through accept, which checks the duel, combat and arena state again.
                dm.removeRequest(player, from);
                player.sendMessage(plugin.getMessage("duel.denied")
                        .replace("%player%", from.getName()));
                from.sendMessage(plugin.getMessage("duel.denied-by")
                        .replace("%player%", player.getName()));
                return true;
            }
            return accept(player, from, dm);
        }

        return sendRequest(player, args[0], dm);
    }

    /**
     * Runs its checks in order and stops at the first failure, each with its own message: unknown
     * name, self-challenge, challenger busy, target busy, challenger tagged, no free arena. Only
     * the challenger's combat tag is checked here.
     */
    private boolean sendRequest(Player challenger, String targetName, DuelManager dm) {
        Player target = plugin.getServer().getPlayer(targetName);
        if (target == null) {
            challenger.sendMessage(plugin.getMessage("duel.player-not-found")
                    .replace("%player%", targetName));
            return true;
        }
        if (target.equals(challenger)) {
            challenger.sendMessage(plugin.getMessage("duel.cannot-duel-self"));
            return true;
        }
        if (dm.isInDuel(challenger)) {
            challenger.sendMessage(plugin.getMessage("duel.already-in-duel"));
            return true;
        }
        if (dm.isInDuel(target)) {
            challenger.sendMessage(plugin.getMessage("duel.target-already-in-duel")
                    .replace("%player%", target.getName()));
            return true;
        }
        if (plugin.getCombatTagManager().isTagged(challenger.getUniqueId())) {
            challenger.sendMessage(plugin.getMessage("duel.in-combat"));
            return true;
        }
        // The free arena is only looked up, not reserved, so accept has to look for one again.
        if (dm.findFreeArena() == null) {
            challenger.sendMessage(plugin.getMessage("duel.no-arena-available"));
            return true;
        }
        dm.request(challenger, target);
        return true;
    }

    /**
     * Validates again when the request is accepted, because either player may have entered a duel,
     * or the last free arena may have been taken, since the request was sent; only the acceptor's
     * tag is checked.
     */
    private boolean accept(Player acceptor, Player challenger, DuelManager dm) {
        if (dm.isInDuel(acceptor) || dm.isInDuel(challenger)) {
            acceptor.sendMessage(plugin.getMessage("duel.target-already-in-duel")
                    .replace("%player%", challenger.getName()));
            return true;
        }
        if (plugin.getCombatTagManager().isTagged(acceptor.getUniqueId())) {
            acceptor.sendMessage(plugin.getMessage("duel.in-combat"));
            return true;
        }
        DuelArena arena = dm.findFreeArena();
        if (arena == null) {
            acceptor.sendMessage(plugin.getMessage("duel.no-arena-available"));
            return true;
        }
        // start takes the challenger first and the acceptor second, the reverse of this method's
        // parameter order.
        dm.start(challenger, acceptor, arena);
        return true;
    }
}
