/*
 * Prints a kills leaderboard of up to n players, ten by default and at most 25. It asks the player
 * data manager for the top entries and formats them in the callback it passes along.
 */
package fr.rallefen.simplypvpsoup.commands;

import fr.rallefen.simplypvpsoup.Main;
import fr.rallefen.simplypvpsoup.data.PlayerData;

import java.util.List;
import java.util.function.Consumer;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * /topkills [n] - leaderboard des kills.
 */
public class TopKillsCommand implements CommandExecutor {

    private static final int DEFAULT_LIMIT = 10;
    private static final int MAX_LIMIT = 25;

    private final Main plugin;

    public TopKillsCommand(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        int limit = DEFAULT_LIMIT;
        if (args.length >= 1) {
            try {
                limit = Integer.parseInt(args[0]);
            } catch (NumberFormatException ex) {
                sender.sendMessage(plugin.getMessage("topkills.invalid-number").replace("%value%", args[0]));
                return true;
            }
            // Clamps to the range 1 to 25: 50 becomes 25, while 0 or -3 becomes 1; a non-number
            // stops earlier with the invalid-number message.
            limit = Math.max(1, Math.min(MAX_LIMIT, limit));
        }
        // The anonymous callback needs an effectively final copy of the clamped limit.
        final int finalLimit = limit;

        plugin.getPlayerDataManager().fetchTopKills(limit, new Consumer<List<PlayerData>>() {
            @Override
            public void accept(List<PlayerData> top) {
                if (top.isEmpty()) {
                    sender.sendMessage(plugin.getMessage("topkills.empty"));
                    return;
                }
                // The header count is the smaller of the limit and the rows returned, so asking
                // for 10 with only 3 players stored shows 3.
                sender.sendMessage(plugin.getMessage("topkills.header").replace("%count%", String.valueOf(Math.min(finalLimit, top.size()))));
                // Ranks are numbered from 1 in the order the list arrives, and a null name prints
                // as a question mark.
                int rank = 1;
                for (PlayerData data : top) {
                    sender.sendMessage(plugin.getMessage("topkills.entry")
                            .replace("%rank%", String.valueOf(rank))
                            .replace("%player%", data.getName() == null ? "?" : data.getName())
                            .replace("%kills%", String.valueOf(data.getKills()))
                            .replace("%deaths%", String.valueOf(data.getDeaths())));
                    rank++;
                }
            }
        });
        return true;
    }
}
