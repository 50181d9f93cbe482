/*
 * Tracks combat tags: tag() gives both fighters one shared end time in milliseconds and records
 * each as the other's last opponent. A repeating task started by start() removes expired entries
 * once per second and tells any online player that their tag ended. isTagged compares against the
 * current clock, so a tag reads as ended even before the sweep removes it. stop() cancels the
 * sweep and empties both maps.
 */
package fr.rallefen.simplypvpsoup.combat;

import fr.rallefen.simplypvpsoup.Main;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class CombatTagManager {

    private final Main plugin;
    private final Map<UUID, Long> taggedUntil = new ConcurrentHashMap<>(); // playerUUID -> fin du tag
    private final Map<UUID, UUID> lastOpponent = new ConcurrentHashMap<>();
    private BukkitTask expiryTask;

    public CombatTagManager(Main plugin) {
        this.plugin = plugin;
    }

    public void start() {
        expiryTask = new BukkitRunnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                Iterator<Map.Entry<UUID, Long>> it = taggedUntil.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<UUID, Long> entry = it.next();
                    // Using <= here matches the strict > in isTagged, so an entry is swept at the
                    // moment isTagged turns false.
                    if (entry.getValue() <= now) {
                        it.remove();
                        // The opponent link only lives as long as the tag.
                        lastOpponent.remove(entry.getKey());
                        Player player = plugin.getServer().getPlayer(entry.getKey());
                        if (player != null) {
                            player.sendMessage(plugin.getMessage("combat-tag-ended"));
                        }
                    }
                }
            }
        }.runTaskTimer(plugin, 20L, 20L);
    }

    public void stop() {
        if (expiryTask != null) expiryTask.cancel();
        taggedUntil.clear();
        lastOpponent.clear();
    }

    public void tag(Player player, Player opponent) {
        // Both states are read before the puts, so the start message goes only to a player who was
        // not already tagged; tagging an already tagged player just pushes the end time back.
        boolean playerTagged = isTagged(player.getUniqueId());
        boolean opponentTagged = isTagged(opponent.getUniqueId());

        // The config value is in seconds: the default 20 becomes 20000 ms.
        long duration = plugin.getConfig().getLong("combat-tag-duration", 20) * 1000;
        long endTime = System.currentTimeMillis() + duration;

        taggedUntil.put(player.getUniqueId(), endTime);
        taggedUntil.put(opponent.getUniqueId(), endTime);
        lastOpponent.put(player.getUniqueId(), opponent.getUniqueId());
        lastOpponent.put(opponent.getUniqueId(), player.getUniqueId());

        if (!playerTagged) player.sendMessage(combatStartMessage());
        if (!opponentTagged) opponent.sendMessage(combatStartMessage());
    }

    private String combatStartMessage() {
        long seconds = plugin.getConfig().getLong("combat-tag-duration", 20);
        return plugin.getMessage("combat-tag-started")
                     .replace("%seconds%", String.valueOf(seconds));
    }

    public boolean isTagged(UUID playerId) {
        Long end = taggedUntil.get(playerId);
        return end != null && end > System.currentTimeMillis();
    }

    public long getRemainingSeconds(UUID playerId) {
        Long end = taggedUntil.get(playerId);
        if (end == null) return 0;
        // Integer division truncates, so 1999 ms left gives 1. The clamp gives 0 for an expired
        // entry the sweep has not removed yet.
        return Math.max(0, (end - System.currentTimeMillis()) / 1000);
    }

    public UUID getLastOpponent(UUID playerId) {
        return lastOpponent.get(playerId);
    }

    /**
     * Removal is silent, with no end message. The opponent's own entries are left untouched.
     */
    public void clear(UUID playerId) {
        taggedUntil.remove(playerId);
        lastOpponent.remove(playerId);
    }
}
