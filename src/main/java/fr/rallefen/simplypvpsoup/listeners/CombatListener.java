package fr.rallefen.simplypvpsoup.listeners;

import fr.rallefen.simplypvpsoup.Main;
import fr.rallefen.simplypvpsoup.boss.BossListener;
import fr.rallefen.simplypvpsoup.combat.CombatTagManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

/**
 * Tags both players of a PvP hit. It listens last and skips cancelled hits, so only a hit that
 * goes through starts or renews a tag.
 */
public class CombatListener implements Listener {

    private final CombatTagManager combatTagManager;

    /** Main hands itself in too; the tags need only their manager. */
    public CombatListener(Main plugin, CombatTagManager combatTagManager) {
        this.combatTagManager = combatTagManager;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player victim)) return;
        Player attacker = BossListener.resolvePlayer(event.getDamager());
        // Hurting yourself, with your own arrow for instance, is not a fight.
        if (attacker == null || attacker.equals(victim)) return;
        combatTagManager.tag(victim, attacker);
    }
}
