package fr.rallefen.simplypvpsoup.listeners;

import fr.rallefen.simplypvpsoup.Main;
import fr.rallefen.simplypvpsoup.boss.BossListener;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

/**
 * Règles PvP du lobby : un joueur ne peut frapper ou être frappé par un autre joueur que si les
 * deux sont dans l'arène.
 */
public class PvPSoupManager implements Listener {

    private final Main plugin;

    public PvPSoupManager(Main plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onDamage(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player victim)) return;
        // Hits from mobs, or from projectiles no player shot, are left alone.
        Player attacker = BossListener.resolvePlayer(event.getDamager());
        if (attacker == null) return;
        if (!plugin.getArenaManager().isInArena(attacker) || !plugin.getArenaManager().isInArena(victim)) {
            event.setCancelled(true);
        }
    }
}
