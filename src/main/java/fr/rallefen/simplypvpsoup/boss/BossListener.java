/*
 * Reacts to events on the boss entity only, which BossManager identifies. It credits player damage
 * to the active BossInstance, strips the boss's drops and experience on death before notifying the
 * manager, and cancels targeting of non-player entities.
 */
package fr.rallefen.simplypvpsoup.boss;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.projectiles.ProjectileSource;

public class BossListener implements Listener {

    private final BossManager bossManager;

    public BossListener(BossManager bossManager) {
        this.bossManager = bossManager;
    }

    @EventHandler
    public void onDamage(EntityDamageByEntityEvent event) {
        if (!bossManager.isBoss(event.getEntity())) return;

        BossInstance instance = bossManager.getActive();
        if (instance == null) return;

        Player attacker = resolvePlayer(event.getDamager());
        if (attacker == null) return;

        // Final damage is capped at the golem's current health, so an overkill hit is not
        // overcredited. For example, a 30-point hit on a golem with 20 health credits 20.
        double damage = Math.min(event.getFinalDamage(), instance.getEntity().getHealth());
        instance.addDamage(attacker.getUniqueId(), damage);
    }

    /**
     * Only direct player hits and projectiles shot by a player count. Any other source returns
     * null and is not credited.
     */
    public static Player resolvePlayer(Entity damager) {
        if (damager instanceof Player) return (Player) damager;
        if (damager instanceof Projectile) {
            ProjectileSource shooter = ((Projectile) damager).getShooter();
            if (shooter instanceof Player) return (Player) shooter;
        }
        return null;
    }

    @EventHandler
    public void onDeath(EntityDeathEvent event) {
        if (!bossManager.isBoss(event.getEntity())) return;

        // Aucun objet ni expérience lâché par le boss.
        event.getDrops().clear();
        event.setDroppedExp(0);

        // getKiller is null when no player got the last hit, and that null is passed on as it is.
        bossManager.onBossKilled(event.getEntity().getKiller());
    }

    @EventHandler
    public void onTarget(EntityTargetEvent event) {
        if (!bossManager.isBoss(event.getEntity())) return;

        // Le golem ne cible que les joueurs (jamais les autres mobs).
        if (event.getTarget() != null && !(event.getTarget() instanceof Player)) {
            event.setCancelled(true);
        }
    }
}
