package fr.rallefen.simplypvpsoup.duel;

import fr.rallefen.simplypvpsoup.Main;
import fr.rallefen.simplypvpsoup.util.ChatUtil;
import fr.rallefen.simplypvpsoup.util.Kits;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Orchestrateur des duels 1v1 : demandes avec expiration, choix d'une arène libre,
 * countdown, combat, fin (victoire, défaite, déconnexion).
 */
public class DuelManager {

    private final Main plugin;
    private final DuelArenaManager arenaManager;

    /** receiver → (sender → expiration ms époch). Plus récente écrase l'ancienne. */
    private final Map<UUID, Map<UUID, Long>> requests = new ConcurrentHashMap<>();
    /**
     * Each duel is stored twice, once under each player's UUID. end() removes both entries.
     */
    private final Map<UUID, Duel> duelsByPlayer = new ConcurrentHashMap<>();
    /**
     * Holds lower-cased arena names. start, end and findFreeArena must all lower-case the same
     * way.
     */
    private final Set<String> busyArenas = ConcurrentHashMap.newKeySet();   // en minuscules

    public DuelManager(Main plugin, DuelArenaManager arenaManager) {
        this.plugin = plugin;
        this.arenaManager = arenaManager;
    }

    public boolean isEnabled() {
        // Relu à chaque appel depuis la configuration.
        return plugin.getConfig().getBoolean("duel.enabled", true);
    }

    // -------- Suivi des duels en cours --------

    public Duel getDuel(Player player) {
        return player == null ? null : duelsByPlayer.get(player.getUniqueId());
    }

    public boolean isInDuel(Player player) {
        return getDuel(player) != null;
    }

    // -------- Demandes --------

    /** Mémorise la demande pour {@code duel.request-timeout} secondes et prévient les deux joueurs. */
    public void request(Player sender, Player target) {
        // The timeout is in seconds. With the default 60, the expiry is now + 60000 ms.
        long timeout = plugin.getConfig().getLong("duel.request-timeout", 60);
        // A repeated request from the same sender only moves its expiry forward.
        requests.computeIfAbsent(target.getUniqueId(), k -> new HashMap<>())
                .put(sender.getUniqueId(), System.currentTimeMillis() + timeout * 1000L);
        sender.sendMessage(plugin.getMessage("duel.request-sent")
                .replace("%player%", target.getName()));
        target.sendMessage(plugin.getMessage("duel.request-received")
                .replace("%player%", sender.getName())
                .replace("%seconds%", String.valueOf(timeout)));
        sendResponseButtons(target, sender);
    }

    /** Boutons cliquables accepter / refuser envoyés au destinataire de la demande. */
    private void sendResponseButtons(Player recipient, Player sender) {
        String name = sender.getName();
        // The buttons run "/duel accept <sender>" and "/duel deny <sender>" as the recipient.
        ChatUtil.send(recipient,
                ChatUtil.text("  "),
                ChatUtil.runCommand(plugin.getMessage("duel.button-accept"), "/duel accept " + name,
                        plugin.getMessage("duel.button-accept-hover").replace("%player%", name)),
                ChatUtil.text("  "),
                ChatUtil.runCommand(plugin.getMessage("duel.button-deny"), "/duel deny " + name,
                        plugin.getMessage("duel.button-deny-hover").replace("%player%", name)));
    }

    /** Demande présente et non expirée (une demande expirée est nettoyée au passage). */
    public boolean hasRequest(Player target, Player sender) {
        Map<UUID, Long> from = requests.get(target.getUniqueId());
        if (from == null) {
            return false;
        }
        Long expiry = from.get(sender.getUniqueId());
        if (expiry == null) {
            return false;
        }
        // A request whose expiry equals the current time still counts as valid.
        if (expiry < System.currentTimeMillis()) {
            from.remove(sender.getUniqueId());
            return false;
        }
        return true;
    }

    public void removeRequest(Player target, Player sender) {
        Map<UUID, Long> from = requests.get(target.getUniqueId());
        if (from != null) {
            from.remove(sender.getUniqueId());
        }
    }

    /** Purge les demandes expirées de toutes les listes. */
    public void purgeExpiredRequests() {
        long now = System.currentTimeMillis();
        for (Map<UUID, Long> from : requests.values()) {
            // Emptied inner maps are kept in requests. Only their entries are removed.
            from.entrySet().removeIf(e -> e.getValue() < now);
        }
    }

    // -------- Arènes --------

    /** Première arène complète et libre, {@code null} si toutes sont occupées. */
    public DuelArena findFreeArena() {
        for (DuelArena arena : arenaManager.getAll()) {
            // The first arena in registry order that has both spawns set and is not busy wins.
            if (arena.isComplete() && !busyArenas.contains(arena.getName().toLowerCase(Locale.ROOT))) {
                return arena;
            }
        }
        return null;
    }

    // -------- Cycle de vie d'un duel --------

    /** Démarre un duel : arène marquée occupée, joueurs téléportés, countdown, puis combat. */
    public void start(Player player1, Player player2, DuelArena arena) {
        // The arena is marked busy before anything else, so later findFreeArena calls skip it
        // until end() frees it.
        busyArenas.add(arena.getName().toLowerCase(Locale.ROOT));
        Duel duel = new Duel(player1.getUniqueId(), player2.getUniqueId(), arena);
        duelsByPlayer.put(player1.getUniqueId(), duel);
        duelsByPlayer.put(player2.getUniqueId(), duel);
        // Les demandes croisées entre les deux sont périmées dès l'acceptation.
        removeRequest(player2, player1);
        removeRequest(player1, player2);

        // The arena must be complete, because start does no null check on the spawns.
        // findFreeArena only returns complete arenas.
        preparePlayer(player1, arena.getSpawn1());
        preparePlayer(player2, arena.getSpawn2());

        int countdown = plugin.getConfig().getInt("duel.countdown", 3);
        // A zero or negative countdown starts the fight at once, with no countdown messages.
        if (countdown <= 0) {
            beginFight(duel);
            return;
        }

        // Décompte chaque seconde ; les déplacements ne sont pas bloqués pendant ce temps.
        new BukkitRunnable() {
            // The first run is 20 ticks (1 s) after start. With countdown 3, messages 3, 2, 1 come
            // at 1 s, 2 s and 3 s, and the fight begins at 4 s.
            int n = countdown;

            @Override
            public void run() {
                // A duel ended during the countdown (death or quit) stops the task.
                if (duel.getState() == Duel.State.ENDED) {
                    cancel();
                    return;
                }
                Player p1 = plugin.getServer().getPlayer(duel.getPlayer1());
                Player p2 = plugin.getServer().getPlayer(duel.getPlayer2());
                // If either player is offline, the task stops without calling beginFight. Clean-up
                // is left to end().
                if (p1 == null || p2 == null) {
                    cancel();
                    return;
                }
                if (n > 0) {
                    String msg = plugin.getMessage("duel.countdown")
                            .replace("%seconds%", String.valueOf(n));
                    p1.sendMessage(msg);
                    p2.sendMessage(msg);
                    n--;
                } else {
                    beginFight(duel);
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 20L, 20L);
    }

    private void preparePlayer(Player player, Location spawn) {
        player.teleport(spawn);
        player.setHealth(player.getMaxHealth());
        player.setFireTicks(0);
        Kits.giveCombatKit(player);
        plugin.getArenaManager().enter(player);
    }

    private void beginFight(Duel duel) {
        duel.setState(Duel.State.RUNNING);
        Player p1 = plugin.getServer().getPlayer(duel.getPlayer1());
        Player p2 = plugin.getServer().getPlayer(duel.getPlayer2());
        String go = plugin.getMessage("duel.started");
        // Either player may have gone offline between the countdown and this call.
        if (p1 != null) {
            p1.sendMessage(go);
        }
        if (p2 != null) {
            p2.sendMessage(go);
        }
    }

    /**
     * Termine un duel. {@code quitter} = celui qui est sorti (null en shutdown) ;
     * {@code disconnected} = la sortie est une déconnexion et non une mort.
     */
    public void end(Duel duel, UUID quitter, boolean disconnected) {
        // Makes end() idempotent. A second call for the same duel does nothing.
        if (duel == null || duel.getState() == Duel.State.ENDED) {
            return;
        }
        // ENDED is set first, so a still-running countdown task sees it and cancels itself.
        duel.setState(Duel.State.ENDED);
        duelsByPlayer.remove(duel.getPlayer1());
        duelsByPlayer.remove(duel.getPlayer2());
        busyArenas.remove(duel.getArena().getName().toLowerCase(Locale.ROOT));

        // With quitter null (shutdown), there is no winner and no loser. Nobody is messaged or
        // teleported, and only the tracking state is cleared.
        UUID winnerUuid = (quitter == null) ? null : duel.getOpponent(quitter);
        Player winner = (winnerUuid == null) ? null : plugin.getServer().getPlayer(winnerUuid);
        // After a disconnect the loser is usually offline, so the name falls back to "?".
        Player loser = (quitter == null) ? null : plugin.getServer().getPlayer(quitter);

        if (winner != null) {
            winner.sendMessage(plugin.getMessage(disconnected
                            ? "duel.opponent-disconnected" : "duel.won")
                    .replace("%player%", loser != null ? loser.getName() : "?"));
            returnToLobby(winner);
        }
        // The respawn path (PlayerRespawnEvent handler) handles the spawn point and the lobby kit
        // for a dead loser.
        if (loser != null && !disconnected) {
            // Défaite en combat : rien à faire si le perdant s'est déconnecté.
            loser.sendMessage(plugin.getMessage("duel.lost")
                    .replace("%player%", winner != null ? winner.getName() : "?"));
            if (!loser.isDead()) {
                returnToLobby(loser);
            } else {
                // Le respawn se charge du spawn et du kit lobby.
                plugin.getArenaManager().leave(loser);
            }
        }
    }

    /** Remet un joueur en état lobby après un duel (tag de combat retiré, spawn, kit lobby). */
    private void returnToLobby(Player player) {
        plugin.getArenaManager().leave(player);
        plugin.getCombatTagManager().clear(player.getUniqueId());
        // Without a custom spawn, the player stays where he is but still gets the lobby kit.
        if (plugin.getSpawnLocation() != null) {
            player.teleport(plugin.getSpawnLocation());
        }
        Kits.giveLobbyKit(plugin, player);
    }

    /** Shutdown : termine tous les duels en cours (quitter inconnu) puis vide l'état. */
    public void stopAll() {
        // A copy is needed because end() removes from duelsByPlayer during iteration. The Set also
        // collapses the two entries per duel.
        for (Duel duel : new HashSet<>(duelsByPlayer.values())) {
            end(duel, null, false);
        }
        duelsByPlayer.clear();
        busyArenas.clear();
        requests.clear();
    }
}
