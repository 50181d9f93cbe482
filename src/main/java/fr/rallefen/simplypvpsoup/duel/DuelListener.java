/*
 * Ends a duel when one duelist dies or quits, and before the fight is RUNNING cancels hits that
 * one duelist lands on the other. Each handler looks the duel up through DuelManager by player.
 * Death and quit both call end with the UUID of the player who died or left, with a flag that is
 * true for a quit and false for a death.
 */
package fr.rallefen.simplypvpsoup.duel;

import fr.rallefen.simplypvpsoup.boss.BossListener;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Fin d'un duel sur la mort ou la déconnexion d'un duelliste. During the countdown only movement
 * is free: hits between the two duelists are cancelled until the fight begins.
 */
public class DuelListener implements Listener {

    private final DuelManager duelManager;

    public DuelListener(DuelManager duelManager) {
        this.duelManager = duelManager;
    }

    @EventHandler
    public void onDamage(EntityDamageByEntityEvent event) {
        // Only player victims are handled, so damage to any other entity is ignored here.
        if (!(event.getEntity() instanceof Player victim)) return;
        Duel duel = duelManager.getDuel(victim);
        Player attacker = BossListener.resolvePlayer(event.getDamager());
        // Hits during RUNNING pass untouched. Any other state, COUNTDOWN or ENDED, goes on to the
        // opponent check. A victim outside any duel, or a damager with no player behind it, leaves
        // the event alone.
        if (duel == null || attacker == null || duel.getState() == Duel.State.RUNNING) return;
        // getOpponent returns null for a non-participant, and equals(null) is false, so a third
        // player's hit is never cancelled here.
        if (attacker.getUniqueId().equals(duel.getOpponent(victim.getUniqueId()))) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        Duel duel = duelManager.getDuel(victim);
        if (duel != null) {
            // false marks a death; onQuit makes the same call with true.
            duelManager.end(duel, victim.getUniqueId(), false);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player quitter = event.getPlayer();
        Duel duel = duelManager.getDuel(quitter);
        if (duel != null) {
            duelManager.end(duel, quitter.getUniqueId(), true);
        }
    }
}
