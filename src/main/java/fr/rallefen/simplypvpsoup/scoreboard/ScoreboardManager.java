/*
 * Keeps a per-player sidebar scoreboard showing the date, an optional server name, the online
 * count, coin, killstreak, kill and death stats and an optional footer. start schedules a
 * repeating task that rebuilds every online player's sidebar each second, onJoin does the same
 * once for a joining player, and onQuit drops that player's cached state. Each player's Scoreboard
 * and last line count are cached by UUID, so update can reuse teams and entries and delete lines
 * that disappeared. Every line is drawn as a team prefix plus suffix around an invisible
 * colour-code entry, and the score orders lines from top to bottom. stop cancels the task, moves
 * everyone back to the main scoreboard and empties both caches.
 */
package fr.rallefen.simplypvpsoup.scoreboard;

import fr.rallefen.simplypvpsoup.Main;
import fr.rallefen.simplypvpsoup.data.PlayerData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public class ScoreboardManager implements Listener {

    // Longueur maximale d'un prefix ou d'un suffix d'équipe.
    private static final int MAX_LABEL_LENGTH = 16;

    private final Main plugin;
    /**
     * Per-player board, created on first update and kept until onQuit or stop; reusing it keeps
     * the objective and line teams between refreshes.
     */
    private final Map<UUID, Scoreboard> boards = new HashMap<>();
    /**
     * Number of lines drawn for each player on the previous refresh, used by update to remove
     * trailing lines when the list gets shorter.
     */
    private final Map<UUID, Integer> lineCounts = new HashMap<>();
    /**
     * Stays null when the scoreboard is disabled at start, which is why stop checks it before
     * cancelling.
     */
    private BukkitTask task;

    public ScoreboardManager(Main plugin) {
        this.plugin = plugin;
    }

    public void start() {
        if (!isEnabled()) {
            return;
        }
        // Runs from tick 0 and then every 20 ticks; the enabled setting is checked only once here,
        // so the timer keeps running if that setting changes afterwards.
        task = new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : plugin.getServer().getOnlinePlayers()) {
                    try {
                        update(player);
                    } catch (Exception e) {
                        // On journalise l'erreur pour que la boucle continue sur les autres joueurs.
                        plugin.getLogger().warning("Scoreboard indisponible pour " + player.getName() + " : " + e);
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 20L);
    }

    public void stop() {
        if (task != null) {
            task.cancel();
        }
        // Players go back to the server's main scoreboard so they no longer display the per-player
        // boards that are about to be forgotten.
        org.bukkit.scoreboard.ScoreboardManager manager = plugin.getServer().getScoreboardManager();
        if (manager != null) {
            Scoreboard empty = manager.getMainScoreboard();
            for (Player player : plugin.getServer().getOnlinePlayers()) {
                player.setScoreboard(empty);
            }
        }
        boards.clear();
        lineCounts.clear();
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        if (!isEnabled()) {
            return;
        }
        Player player = event.getPlayer();
        // Delayed by two ticks and guarded by isOnline, since the player may leave before the task
        // runs.
        new BukkitRunnable() {
            @Override
            public void run() {
                if (player.isOnline()) {
                    try {
                        update(player);
                    } catch (Exception e) {
                        plugin.getLogger().warning("Scoreboard indisponible pour " + player.getName() + " : " + e);
                    }
                }
            }
        }.runTaskLater(plugin, 2L);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Without these removals both maps would keep an entry for every player who ever joined.
        boards.remove(event.getPlayer().getUniqueId());
        lineCounts.remove(event.getPlayer().getUniqueId());
    }

    private boolean isEnabled() {
        // A missing key counts as enabled.
        return plugin.getConfig().getBoolean("scoreboard.enabled", true);
    }

    private void update(Player player) {
        org.bukkit.scoreboard.ScoreboardManager manager = plugin.getServer().getScoreboardManager();
        if (manager == null) {
            return;
        }
        UUID uuid = player.getUniqueId();
        Scoreboard sb = boards.get(uuid);
        if (sb == null) {
            sb = manager.getNewScoreboard();
            boards.put(uuid, sb);
        }
        // The objective is registered only once per board, but its display name is set again on
        // every refresh so a changed title appears.
        Objective objective = sb.getObjective("psoup");
        if (objective == null) {
            objective = sb.registerNewObjective("psoup", "dummy");
            objective.setDisplaySlot(DisplaySlot.SIDEBAR);
        }
        // Titre de la sidebar, limité à 32 caractères.
        objective.setDisplayName(truncate(color(plugin.getConfig().getString("scoreboard.title", "&c&lPvPSoup")), 32));

        List<String> lines = buildLines(player);
        int total = lines.size();
        // Scores count down from total, so index 0 gets the highest score and sits at the top:
        // with 8 lines the date gets 8 and the last line gets 1.
        for (int i = 0; i < total; i++) {
            setLine(sb, objective, i, lines.get(i), total - i);
        }

        // Going from 10 lines to 8 (footer emptied in the config) removes indices 8 and 9, both
        // their scores and their teams.
        Integer oldCount = lineCounts.get(uuid);
        if (oldCount != null && oldCount > total) {
            for (int i = total; i < oldCount; i++) {
                removeLine(sb, i);
            }
        }
        lineCounts.put(uuid, total);

        // Switches only when needed, so a refresh does not reassign the same board.
        if (player.getScoreboard() != sb) {
            player.setScoreboard(sb);
        }
    }

    private List<String> buildLines(Player player) {
        List<String> lines = new ArrayList<>();
        PlayerData data = plugin.getPlayerDataManager().getOrCreate(player);

        // Built on each refresh from the current time in the default time zone, as
        // day/month/two-digit year.
        lines.add(color("&7" + new SimpleDateFormat("dd/MM/yy").format(new Date())));

        // Nom du serveur en gras violet clair (mettre vide dans config.yml pour le masquer).
        String serverName = plugin.getConfig().getString("scoreboard.server-name", "");
        if (!serverName.isEmpty()) {
            lines.add(color("&d&l" + serverName));
        }
        // An empty string is a blank spacer line; it still gets its own team and entry like any
        // other line.
        lines.add("");
        int playersOnline = plugin.getServer().getOnlinePlayers().size();
        // A null record shows zeros instead of making the whole refresh fail.
        int coins = data != null ? data.getCoins() : 0;
        int killstreak = data != null ? data.getKillstreak() : 0;
        int kills = data != null ? data.getKills() : 0;
        int deaths = data != null ? data.getDeaths() : 0;

        lines.add(statLine("scoreboard.online", "&b" + playersOnline));
        lines.add(statLine("scoreboard.coins", "&6" + formatNumber(coins)));
        lines.add(statLine("scoreboard.killstreak", "&e" + killstreak));
        lines.add(statLine("scoreboard.kills", "&a" + kills));
        lines.add(statLine("scoreboard.deaths", "&c" + deaths));

        String footer = plugin.getConfig().getString("scoreboard.footer", "");
        if (!footer.isEmpty()) {
            lines.add("");
            lines.add(color("&8" + footer));
        }
        return lines;
    }

    private String statLine(String messageKey, String value) {
        // The label comes from the plugin's messages; the value keeps its own colour code after
        // the grey label and colon.
        String label = plugin.getMessage(messageKey);
        return color("&7" + label + ": ") + color(value);
    }

    private String formatNumber(int n) {
        // Locale.US groups thousands with commas whatever the server locale: 1234567 becomes
        // 1,234,567.
        return String.format(Locale.US, "%,d", n);
    }

    private String color(String s) {
        return ChatColor.translateAlternateColorCodes('&', s);
    }

    // Coupe le texte à max caractères au plus.
    private String truncate(String s, int max) {
        return s.length() <= max ? s : s.substring(0, max);
    }

    // Entrée invisible unique par ligne (un code couleur + reset = score distinct et muet).
    private String entryFor(int lineIndex) {
        // Index i maps to a colour code followed by reset, which renders as nothing, so each line
        // gets a distinct and invisible score entry.
        ChatColor[] colors = ChatColor.values();
        return colors[lineIndex % colors.length].toString() + ChatColor.RESET;
    }

    // Le texte de la ligne est réparti entre le prefix et le suffix de l'équipe.
    private void setLine(Scoreboard sb, Objective objective, int index, String text, int score) {
        // Team and entry depend only on the index, so line i reuses the same team and entry on
        // every refresh.
        String teamName = "psoupLine" + index;
        String entry = entryFor(index);
        Team team = sb.getTeam(teamName);
        if (team == null) {
            team = sb.registerNewTeam(teamName);
        }
        if (!team.hasEntry(entry)) {
            team.addEntry(entry);
        }
        objective.getScore(entry).setScore(score);

        // Le split ne doit jamais tomber juste après un §, sinon la séquence couleur se perd.
        // On recule donc la coupure d'un caractère dans cette situation.
        int cut = Math.min(MAX_LABEL_LENGTH, text.length());
        // For a 20-character text whose 16th character is §, cut drops to 15, so the § and its
        // code letter both move into the rest.
        if (cut > 0 && cut < text.length() && text.charAt(cut - 1) == '§') {
            cut--;
        }
        String labelPart = text.substring(0, cut);
        // The entry between prefix and suffix ends in a reset, so the suffix starts again with the
        // prefix's last colours.
        String rest = cut < text.length() ? ChatColor.getLastColors(labelPart) + text.substring(cut) : "";
        // What does not fit in the suffix after those colours is dropped.
        String restPart = truncate(rest, MAX_LABEL_LENGTH);

        // A text of 16 characters or fewer goes entirely into the prefix, and the suffix is set
        // empty, which clears any overflow left from an earlier, longer text.
        team.setPrefix(labelPart);
        team.setSuffix(restPart);
    }

    private void removeLine(Scoreboard sb, int index) {
        String entry = entryFor(index);
        // Resetting the score removes the line from the sidebar; unregistering the team frees its
        // name for a later setLine with the same index.
        sb.resetScores(entry);
        Team team = sb.getTeam("psoupLine" + index);
        if (team != null) {
            team.unregister();
        }
    }
}
