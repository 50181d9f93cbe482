/*
 * Manages duel arenas by name. list shows every arena with a ready or incomplete label, create and
 * delete add or remove one, and pos1 or pos2 record the caller's location as one of an arena's two
 * spawns. Every branch replies with a message key and returns true, so Bukkit's own usage text is
 * never shown.
 */
package fr.rallefen.simplypvpsoup.commands;

import fr.rallefen.simplypvpsoup.Main;
import fr.rallefen.simplypvpsoup.duel.DuelArena;
import fr.rallefen.simplypvpsoup.duel.DuelArenaManager;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class DuelArenaCommand implements CommandExecutor {

    private final Main plugin;

    public DuelArenaCommand(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        DuelArenaManager manager = plugin.getDuelArenaManager();

        if (args.length == 0) {
            sender.sendMessage(plugin.getMessage("duelarena.usage"));
            return true;
        }

        String sub = args[0].toLowerCase();

        // list is matched before the argument-count check because it is the only subcommand that
        // takes no arena name.
        if (sub.equals("list")) {
            if (manager.getAll().isEmpty()) {
                sender.sendMessage(plugin.getMessage("duelarena.no-arenas"));
                return true;
            }
            sender.sendMessage(plugin.getMessage("duelarena.list-header")
                    .replace("%count%", String.valueOf(manager.getAll().size())));
            for (DuelArena a : manager.getAll()) {
                // The label is chosen per arena from isComplete and then put into the entry
                // template along with the arena's name.
                String status = a.isComplete() ? plugin.getMessage("duelarena.status-ready") : plugin.getMessage("duelarena.status-incomplete");
                sender.sendMessage(plugin.getMessage("duelarena.list-entry")
                        .replace("%name%", a.getName())
                        .replace("%status%", status));
            }
            return true;
        }

        if (args.length < 2) {
            sender.sendMessage(plugin.getMessage("duelarena.usage"));
            return true;
        }
        String name = args[1];

        if (sub.equals("create")) {
            // create and delete report failure through their boolean result: false means the name
            // is already taken, or for delete that no arena has that name.
            if (!manager.create(name)) {
                sender.sendMessage(plugin.getMessage("duelarena.already-exists").replace("%name%", name));
                return true;
            }
            sender.sendMessage(plugin.getMessage("duelarena.created").replace("%name%", name));
            return true;
        }

        if (sub.equals("delete")) {
            if (!manager.delete(name)) {
                sender.sendMessage(plugin.getMessage("duelarena.not-found").replace("%name%", name));
                return true;
            }
            sender.sendMessage(plugin.getMessage("duelarena.deleted").replace("%name%", name));
            return true;
        }

        // Unknown subcommands get the usage text before the player check, so a mistyped console
        // command sees usage rather than must-be-player.
        if (!sub.equals("pos1") && !sub.equals("pos2")) {
            sender.sendMessage(plugin.getMessage("duelarena.usage"));
            return true;
        }

        if (!(sender instanceof Player p)) {
            sender.sendMessage(plugin.getMessage("must-be-player"));
            return true;
        }

        DuelArena arena = manager.get(name);
        if (arena == null) {
            sender.sendMessage(plugin.getMessage("duelarena.not-found").replace("%name%", name));
            return true;
        }
        // pos1 maps to index 1 and spawn1, pos2 to index 2 and spawn2; the same index appears in
        // the confirmation message.
        int index = sub.equals("pos1") ? 1 : 2;
        if (index == 1) arena.setSpawn1(p.getLocation());
        else arena.setSpawn2(p.getLocation());
        // The arena object is changed in place, so the manager is asked to save at once to persist
        // the new spawn.
        manager.save();

        p.sendMessage(plugin.getMessage("duelarena.spawn-set")
                .replace("%index%", String.valueOf(index))
                .replace("%name%", arena.getName()));

        // Setting a spawn may have completed the arena, in which case the player is also told it
        // is ready.
        if (arena.isComplete()) {
            p.sendMessage(plugin.getMessage("duelarena.now-ready").replace("%name%", arena.getName()));
        }
        return true;
    }
}
