/*
 * Handles every player death: drops are cleared, the victim's death count goes up and their kill
 * streak resets, then a killer is found and rewarded. The killer is Bukkit's reported killer or,
 * for a player-caused death, the last opponent from the combat tag manager. rewardKill adds a
 * kill, one streak point and the configured coins, and pays a broadcast bonus when the new streak
 * matches a configured key.
 */
package fr.rallefen.simplypvpsoup.listeners;

import fr.rallefen.simplypvpsoup.Main;
import fr.rallefen.simplypvpsoup.data.PlayerData;

import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;

public class KillRewardListener implements Listener {

    private final Main plugin;

    public KillRewardListener(Main plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();

        // Drops are cleared on every death, whether or not a killer is found.
        event.getDrops().clear();

        PlayerData victimData = plugin.getPlayerDataManager().getOrCreate(victim);
        // If the victim has no data, their stats are skipped but the killer is still rewarded.
        if (victimData != null) {
            victimData.setDeaths(victimData.getDeaths() + 1);
            victimData.setKillstreak(0);
        }

        Player killer = resolveKiller(victim);
        // A self-kill gives no reward.
        if (killer != null && !killer.equals(victim)) {
            rewardKill(killer);
        }
    }

    // When Bukkit reports no killer but the death was player-caused, fall back to
    // the last opponent recorded by the combat tag manager.
    private Player resolveKiller(Player victim) {
        Player killer = victim.getKiller();
        if (killer != null) return killer;
        if (!killedByPlayer(victim)) return null;
        UUID last = plugin.getCombatTagManager().getLastOpponent(victim.getUniqueId());
        // An offline last opponent gives null here, so no one is rewarded.
        return last != null ? plugin.getServer().getPlayer(last) : null;
    }

    // A death with no last-damage cause is accepted as player-caused; otherwise the
    // damager must be a player or a projectile shot by a player.
    private boolean killedByPlayer(Player victim) {
        EntityDamageEvent cause = victim.getLastDamageCause();
        if (cause == null) return true;
        if (!(cause instanceof EntityDamageByEntityEvent)) return false;
        Entity damager = ((EntityDamageByEntityEvent) cause).getDamager();
        if (damager instanceof Player) return true;
        return damager instanceof Projectile
                && ((Projectile) damager).getShooter() instanceof Player;
    }

    public void rewardKill(Player killer) {
        // The method is public and does not check the victim, so calling it directly counts a kill
        // on its own.
        PlayerData data = plugin.getPlayerDataManager().getOrCreate(killer);
        if (data == null) {
            plugin.getLogger().warning("Statistiques indisponibles pour " + killer.getName()
                    + ", kill non comptabilisé.");
            return;
        }

        // Base coins are paid before the bonus check, so a streak bonus adds to them.
        int coins = plugin.getConfig().getInt("coins-per-kill", 10);
        data.setKills(data.getKills() + 1);
        data.setKillstreak(data.getKillstreak() + 1);
        data.addCoins(coins);

        killer.sendMessage(plugin.getMessage("kill-reward")
                .replace("%coins%", String.valueOf(coins)));

        ConfigurationSection bonuses = plugin.getConfig().getConfigurationSection("killstreak-bonus");
        if (bonuses == null) return;

        // The streak was already incremented, so the key includes this kill: going from 2 to 3
        // looks up "3", and with "3: 50" configured the killer gains 50 more coins and a
        // broadcast. A streak of 4 with only "3" set gets no bonus.
        String streakKey = String.valueOf(data.getKillstreak());
        if (!bonuses.contains(streakKey)) return;

        int bonus = bonuses.getInt(streakKey);
        data.addCoins(bonus);

        String message = plugin.getMessage("killstreak-bonus-broadcast")
                .replace("%player%", killer.getName())
                .replace("%streak%", streakKey)
                .replace("%bonus%", String.valueOf(bonus));
        plugin.getServer().broadcastMessage(message);
    }
}
