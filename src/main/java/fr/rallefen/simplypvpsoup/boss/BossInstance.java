package fr.rallefen.simplypvpsoup.boss;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.IronGolem;

/**
 * État en mémoire d'un boss en cours : son Iron Golem et le suivi des dégâts par joueur.
 */
public class BossInstance {

    private final IronGolem entity;
    private final long spawnedAt;

    private final Map<UUID, Double> damageByPlayer = new HashMap<>();
    private UUID lastDamager;

    public BossInstance(IronGolem entity, long spawnedAt) {
        this.entity = entity;
        this.spawnedAt = spawnedAt;
    }

    public IronGolem getEntity() { return entity; }

    public long getSpawnedAt() { return spawnedAt; }

    /**
     * Non-positive amounts are ignored and do not change the last damager. Totals add up per
     * player, for example 3.0 then 4.5 gives 7.5.
     */
    public void addDamage(UUID player, double amount) {
        if (amount <= 0) return;
        damageByPlayer.merge(player, amount, Double::sum);
        lastDamager = player;
    }

    /**
     * Returns the live map, so changes made by callers alter the tracked damage.
     */
    public Map<UUID, Double> getDamageByPlayer() { return damageByPlayer; }

    public double getDamage(UUID player) {
        return damageByPlayer.getOrDefault(player, 0.0);
    }

    public UUID getLastDamager() { return lastDamager; }

    /** Joueur qui a infligé le plus de dégâts au boss (UUID), ou null si aucun. */
    public UUID getTopDamager() {
        UUID top = null;
        double max = 0;
        for (Map.Entry<UUID, Double> entry : damageByPlayer.entrySet()) {
            if (entry.getValue() > max) {
                max = entry.getValue();
                top = entry.getKey();
            }
        }
        return top;
    }
}
