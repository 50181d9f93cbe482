package fr.rallefen.simplypvpsoup.boss;

import fr.rallefen.simplypvpsoup.Main;
import fr.rallefen.simplypvpsoup.data.PlayerData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Entity;
import org.bukkit.entity.IronGolem;
import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Gère le « boss » périodique : un Golem de Fer à abattre. On le fait apparaître
 * (automatiquement à intervalles réguliers, ou sur demande), rapide et recibleur.
 * Les joueurs l'achèvent ensemble pour une récompense en Coins, plus un bonus au
 * meilleur combattant. S'il n'est pas abattu, il disparaît après la durée config.
 */
public class BossManager {

    /** Métadonnée posée sur l'entité pour la reconnaître plus tard. */
    private static final String BOSS_METADATA = "psoupBoss";
    /**
     * Both the despawn timer and retargeting are checked at this rate, so each can trigger up to a
     * second late.
     */
    private static final long TICK_PERIOD = 20L; // maintenance une fois par seconde

    private final Main plugin;
    /**
     * Null when no boss is tracked. Every path that ends a fight (kill, despawn, stop, vanished
     * entity) resets it so a new boss can spawn.
     */
    private BossInstance active;
    private BukkitTask tickTask;
    private BukkitTask autoSpawnTask;

    public BossManager(Main plugin) {
        this.plugin = plugin;
    }

    // -------------------------------------------------------------------------
    // Cycle de vie
    // -------------------------------------------------------------------------

    /** Démarre le suivi du boss et l'apparition automatique. */
    public void start() {
        // When disabled, neither task is scheduled, so enabling it in the config has no effect
        // until start() runs again.
        if (!isEnabled()) {
            return;
        }
        tickTask = new BukkitRunnable() {
            @Override
            public void run() {
                // Errors are logged as a short warning instead of leaving the repeating task.
                try {
                    tick();
                } catch (Exception e) {
                    plugin.getLogger().warning("Erreur pendant le suivi du boss : " + e);
                }
            }
        }.runTaskTimer(plugin, TICK_PERIOD, TICK_PERIOD);

        long intervalMinutes = plugin.getConfig().getLong("boss.interval-minutes", 30);
        if (intervalMinutes > 0) {
            // Minutes to ticks at 20 per second: the default 30 gives 36000 ticks. It is also the
            // first delay, so no automatic boss appears right after startup.
            long intervalTicks = intervalMinutes * 60L * 20L;
            autoSpawnTask = new BukkitRunnable() {
                @Override
                public void run() {
                    try {
                        tryAutoSpawn();
                    } catch (Exception e) {
                        plugin.getLogger().warning("Erreur pendant l'apparition automatique du boss : " + e);
                    }
                }
            }.runTaskTimer(plugin, intervalTicks, intervalTicks);
        }
    }

    /** Arrête les tâches et retire proprement le boss actif. */
    public void stop() {
        if (tickTask != null) {
            tickTask.cancel();
        }
        if (autoSpawnTask != null) {
            autoSpawnTask.cancel();
        }
        removeEntity();
        active = null;
    }

    /** Vrai si le boss est activé dans la configuration. */
    public boolean isEnabled() {
        return plugin.getConfig().getBoolean("boss.enabled", true);
    }

    /** Vrai si un boss est actuellement sur le terrain. */
    public boolean isActive() {
        // The entity can vanish before tick() notices, so validity is checked as well as the
        // reference.
        return active != null && active.getEntity().isValid();
    }

    public BossInstance getActive() {
        return active;
    }

    /** Vrai si l'entité donnée porte la métadonnée du boss. */
    public boolean isBoss(Entity entity) {
        return entity != null && entity.hasMetadata(BOSS_METADATA);
    }

    // -------------------------------------------------------------------------
    // Apparition / disparition
    // -------------------------------------------------------------------------

    /** Appel périodique : n'apparaît que s'il y a assez de joueurs en ligne. */
    private void tryAutoSpawn() {
        if (!isEnabled() || isActive()) {
            return;
        }
        int needed = plugin.getConfig().getInt("boss.min-players", 2);
        // Counts every online player, including creative and spectator ones.
        if (plugin.getServer().getOnlinePlayers().size() >= needed) {
            spawn();
        }
    }

    /**
     * Fait apparaître le boss.
     *
     * @return null si OK, ou clé de message d'erreur (boss.already-active / boss.no-spawn-defined / boss.disabled).
     */
    public String spawn() {
        if (!isEnabled()) {
            return "boss.disabled";
        }
        if (isActive()) {
            return "boss.already-active";
        }
        Location loc = getBossSpawnLocation();
        // Also covers a configured world that is not loaded.
        if (loc == null || loc.getWorld() == null) {
            return "boss.no-spawn-defined";
        }

        double health = plugin.getConfig().getDouble("boss.health", 300);
        IronGolem golem = loc.getWorld().spawn(loc, IronGolem.class);
        golem.setPlayerCreated(false); // il attaque même les joueurs sans appartenance
        // Keeps the golem from being removed when no player is near, which would end the fight
        // with no kill or despawn message.
        golem.setRemoveWhenFarAway(false);
        try {
            // Max health is set first because current health may not exceed it.
            golem.setMaxHealth(health);
            golem.setHealth(health);
        } catch (IllegalArgumentException tooBig) {
            // Les serveurs limitent la vie max (spigot.yml : settings.attribute.maxHealth.max).
            plugin.getLogger().warning("Vie du boss (" + (int) health + ") refusée par le serveur ; "
                    + "augmentez settings.attribute.maxHealth.max dans spigot.yml. "
                    + "Le golem conserve " + (int) golem.getMaxHealth() + " PV.");
        }
        golem.setCustomNameVisible(true);
        // isBoss() relies on this marker. Bukkit metadata lives only in memory, so a golem left
        // over from a restart no longer carries it.
        golem.setMetadata(BOSS_METADATA, new FixedMetadataValue(plugin, Boolean.TRUE));

        int speed = plugin.getConfig().getInt("boss.speed", 1); // 0 = vitesse normale
        // Example: speed 3 gives amplifier 2, i.e. Speed III. The Integer.MAX_VALUE duration keeps
        // it for the golem's lifetime, without particles.
        if (speed > 0) {
            // n niveaux de vitesse ; un amplificateur 0 = Vitesse I, donc on décale.
            golem.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, Integer.MAX_VALUE, speed - 1, false, false));
        }

        // This timestamp starts the despawn timer in tick(), counted from spawn and not from the
        // last hit.
        active = new BossInstance(golem, System.currentTimeMillis());
        updateName();
        plugin.getServer().broadcastMessage(plugin.getMessage("boss.spawned")
                .replace("%name%", bossName())
                .replace("%health%", String.valueOf((int) health)));
        // Null means success. Every other return is a message key.
        return null;
    }

    /** Retire le boss s'il est présent, avec un message facultatif. */
    public void despawn(String messageKey) {
        if (active == null) {
            return;
        }
        // removeEntity() reads active, so it must run before the field is cleared.
        removeEntity();
        active = null;
        if (messageKey != null) {
            plugin.getServer().broadcastMessage(plugin.getMessage(messageKey).replace("%name%", bossName()));
        }
    }

    private void removeEntity() {
        // A dead golem is already leaving the world. remove() is only called on a live one.
        if (active != null && active.getEntity() != null && !active.getEntity().isDead()) {
            active.getEntity().remove();
        }
    }

    // -------------------------------------------------------------------------
    // Maintenance périodique
    // -------------------------------------------------------------------------

    private void tick() {
        if (active == null) {
            return;
        }
        IronGolem golem = active.getEntity();
        if (golem.isDead() || !golem.isValid()) {
            // Supprimé sans être tué (/kill, etc.) : on ne récompense personne.
            // onBossKilled gère déjà active=null et les récompenses quand un joueur l'achève ;
            // ici on efface simplement la référence pour qu'un nouveau boss puisse repop.
            active = null;
            return;
        }

        // Disparition après un délai (non tué).
        long despawnMinutes = plugin.getConfig().getLong("boss.despawn-after-minutes", 10);
        // Zero or less disables the timed despawn. The default 10 minutes is 600000 ms.
        if (despawnMinutes > 0
                && System.currentTimeMillis() - active.getSpawnedAt() > despawnMinutes * 60_000L) {
            despawn("boss.despawned");
            return;
        }

        // The health shown in the name is refreshed here, so it can lag damage by up to a second.
        updateName();
        retarget(golem);
    }

    /** Bascule la cible du golem sur le joueur vulnérable le plus proche dans le rayon d'aggro. */
    private void retarget(IronGolem golem) {
        double radius = plugin.getConfig().getDouble("boss.aggro-radius", 30);
        // Squared distances avoid a square root. The default radius 30 compares against 900.
        double radiusSq = radius * radius;
        Player best = null;
        double bestDist = Double.MAX_VALUE;
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            // Players in other worlds are skipped first, because distanceSquared throws when the
            // worlds differ.
            if (!player.getWorld().equals(golem.getWorld()) || player.isDead()) {
                continue;
            }
            if (player.getGameMode() == GameMode.CREATIVE || player.getGameMode() == GameMode.SPECTATOR) {
                continue;
            }
            double dist = player.getLocation().distanceSquared(golem.getLocation());
            // Strict less-than keeps the first player found on an exact tie.
            if (dist <= radiusSq && dist < bestDist) {
                bestDist = dist;
                best = player;
            }
        }
        // With nobody eligible in range, the target is cleared, so the golem stops chasing a
        // player who left or switched to creative.
        if (best == null) {
            golem.setTarget(null);
        } else if (!best.equals(golem.getTarget())) {
            golem.setTarget(best);
        }
    }

    private void updateName() {
        if (active == null) {
            return;
        }
        IronGolem golem = active.getEntity();
        String format = plugin.getMessage("boss.name-format");
        String name = format.replace("%name%", bossName())
                .replace("%health%", String.valueOf((int) Math.ceil(golem.getHealth())))
                .replace("%max%", String.valueOf((int) golem.getMaxHealth()));
        golem.setCustomName(ChatColor.translateAlternateColorCodes('&', name));
    }

    private String bossName() {
        return ChatColor.translateAlternateColorCodes('&',
                plugin.getConfig().getString("boss.name", "&6&lGolem de Fer"));
    }

    // -------------------------------------------------------------------------
    // Mort et récompenses
    // -------------------------------------------------------------------------

    /** Appelée quand le boss meurt. Paie les participants et le meilleur combattant. */
    public void onBossKilled(Player killer) {
        if (active == null) {
            return; // déjà traité : on ignore les morts obsolètes
        }
        // active is cleared before any payment. A second death event for the same boss then hits
        // the null check above, so rewards are never paid twice.
        BossInstance finished = active;
        active = null;

        ConfigurationSection rewards = plugin.getConfig().getConfigurationSection("boss.rewards");
        // A missing rewards section falls back to the same defaults as each key.
        int participation = rewards != null ? rewards.getInt("participation", 20) : 20;
        int topDamager = rewards != null ? rewards.getInt("top-damager", 200) : 200;
        int lastHit = rewards != null ? rewards.getInt("last-hit", 100) : 100;
        double minDamage = rewards != null ? rewards.getDouble("min-damage", 20) : 20;

        UUID top = finished.getTopDamager();
        // Without a killing player, the last player to damage the boss gets the last-hit bonus.
        UUID last = killer != null ? killer.getUniqueId() : finished.getLastDamager();

        // Participation : tous ceux au-dessus du seuil de dégâts (récompense « ensemble »).
        for (Map.Entry<UUID, Double> entry : finished.getDamageByPlayer().entrySet()) {
            Player player = plugin.getServer().getPlayer(entry.getKey());
            // Example: with min-damage 20, a player who dealt 19.5 gets no participation reward.
            if (player == null || entry.getValue() < minDamage) {
                continue;
            }
            grant(player, participation, "boss.reward-participation");
        }

        // Meilleur combattant : récompense à part.
        if (top != null) {
            Player topPlayer = plugin.getServer().getPlayer(top);
            if (topPlayer != null) {
                grant(topPlayer, topDamager, "boss.reward-top-damager",
                        String.valueOf((int) finished.getDamage(top)));
            }
        }

        // Coup de grâce : un bonus pour le dernier coup.
        if (last != null) {
            Player lastPlayer = plugin.getServer().getPlayer(last);
            if (lastPlayer != null) {
                grant(lastPlayer, lastHit, "boss.reward-last-hit");
            }
        }

        // Names the killer, else the top damager if online, else "?".
        String killerName = killer != null ? killer.getName()
                : (top != null ? nameOf(top) : "?");
        plugin.getServer().broadcastMessage(plugin.getMessage("boss.killed")
                .replace("%name%", bossName())
                .replace("%player%", killerName));
    }

    private String nameOf(UUID uuid) {
        Player online = plugin.getServer().getPlayer(uuid);
        return online != null ? online.getName() : "?";
    }

    private void grant(Player player, int amount, String messageKey) {
        grant(player, amount, messageKey, null);
    }

    private void grant(Player player, int amount, String messageKey, String damage) {
        // A reward set to 0 or less is skipped entirely, including its message.
        if (amount <= 0) {
            return;
        }
        PlayerData data = plugin.getPlayerDataManager().getOrCreate(player);
        if (data == null) {
            return;
        }
        data.addCoins(amount);
        String msg = plugin.getMessage(messageKey).replace("%coins%", String.valueOf(amount));
        if (damage != null) {
            msg = msg.replace("%damage%", damage);
        }
        player.sendMessage(msg);
    }

    // -------------------------------------------------------------------------
    // Localisation d'apparition (config)
    // -------------------------------------------------------------------------

    /** @return la localisation d'apparition du boss, ou null si non définie. */
    public Location getBossSpawnLocation() {
        ConfigurationSection spawn = plugin.getConfig().getConfigurationSection("boss.spawn");
        // Only the world key is checked. Missing coordinates read as 0.
        if (spawn == null || !spawn.contains("world")) {
            return null;
        }
        World world = plugin.getServer().getWorld(spawn.getString("world"));
        if (world == null) {
            return null;
        }
        return new Location(world,
                spawn.getDouble("x"), spawn.getDouble("y"), spawn.getDouble("z"),
                (float) spawn.getDouble("yaw"), (float) spawn.getDouble("pitch"));
    }

    public void setBossSpawnLocation(Location location) {
        // The location must have a world. The config is saved to disk at once, so the spawn point
        // survives restarts.
        plugin.getConfig().set("boss.spawn.world", location.getWorld().getName());
        plugin.getConfig().set("boss.spawn.x", location.getX());
        plugin.getConfig().set("boss.spawn.y", location.getY());
        plugin.getConfig().set("boss.spawn.z", location.getZ());
        plugin.getConfig().set("boss.spawn.yaw", location.getYaw());
        plugin.getConfig().set("boss.spawn.pitch", location.getPitch());
        plugin.saveConfig();
    }

    /**
     * Supprime les boss restés en place, par exemple après un arrêt brutal du serveur :
     * tout Golem de Fer nommé situé près de la zone d'apparition du boss est retiré.
     */
    public void cleanupStaleBosses() {
        Location loc = getBossSpawnLocation();
        if (loc == null || loc.getWorld() == null) {
            return;
        }
        double radius = 64; // rayon autour de la zone d'apparition
        List<Entity> stale = new ArrayList<>();
        for (Entity entity : loc.getWorld().getEntities()) {
            // Golems are matched by having a custom name, since the boss metadata does not survive
            // a restart. Any named golem in range is removed.
            if (!(entity instanceof IronGolem golem)) {
                continue;
            }
            // Les boss ont un nom custom ; les golems de village vanilles n'en ont pas.
            if (golem.getCustomName() == null) {
                continue;
            }
            // A radius of 64 compares against 4096.
            if (golem.getLocation().distanceSquared(loc) <= radius * radius) {
                stale.add(golem);
            }
        }
        for (Entity entity : stale) {
            entity.remove();
        }
    }
}
