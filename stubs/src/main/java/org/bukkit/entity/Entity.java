// Stand-in for the Bukkit server API (see README): a living thing in a world, with health, a name, metadata and effects.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.potion.PotionEffect;

public class Entity {

    private final int id;
    private final UUID uuid;
    private Location location;
    private double maxHealth;
    private double health;
    private String customName;
    private final Map<String, FixedMetadataValue> metadata = new HashMap<>();
    private final List<PotionEffect> effects = new ArrayList<>();
    /** Set by the killing hit, cleared at respawn for players. */
    protected boolean dead;
    private boolean removed;
    private Player killer;
    private EntityDamageEvent lastDamageCause;

    protected Entity(int id, UUID uuid, Location location, double maxHealth) {
        this.id = id;
        this.uuid = uuid;
        this.location = location.clone();
        this.maxHealth = maxHealth;
        this.health = maxHealth;
    }

    /** The number the console uses to name this entity. */
    public int getEntityId() { return id; }

    public UUID getUniqueId() { return uuid; }

    public World getWorld() { return location.getWorld(); }

    public Location getLocation() { return location.clone(); }

    public boolean teleport(Location target) {
        this.location = target.clone();
        return true;
    }

    public double getHealth() { return health; }

    /** Refused below 0 or above the max health, as on a 1.8 server. */
    public void setHealth(double value) {
        if (value < 0 || value > maxHealth) {
            throw new IllegalArgumentException("Health must be between 0 and " + maxHealth + ", but was " + value);
        }
        this.health = value;
    }

    public double getMaxHealth() { return maxHealth; }

    /** Refused above 2048; the health is lowered to fit. */
    public void setMaxHealth(double value) {
        if (value <= 0 || value > 2048) {
            throw new IllegalArgumentException("Max health must be between 0 and 2048, but was " + value);
        }
        this.maxHealth = value;
        this.health = Math.min(health, value);
    }

    public String getCustomName() { return customName; }
    public void setCustomName(String name) { this.customName = name; }
    public void setCustomNameVisible(boolean visible) {
        // No client shows names; the console always does.
    }

    public void setMetadata(String key, FixedMetadataValue value) { metadata.put(key, value); }
    public boolean hasMetadata(String key) { return metadata.containsKey(key); }

    public boolean addPotionEffect(PotionEffect effect) { return effects.add(effect); }
    public List<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects); }

    public void setRemoveWhenFarAway(boolean remove) {
        // No player is ever far away in the stand-in, so nothing is removed for distance.
    }

    public boolean isDead() { return dead; }

    /** False once the entity died (mobs) or was removed. */
    public boolean isValid() { return !removed && !dead; }

    public void remove() { removed = true; }

    public Player getKiller() { return killer; }

    public EntityDamageEvent getLastDamageCause() { return lastDamageCause; }

    /** Records a hit that went through: the player behind it (or null) and the event. */
    public void damaged(EntityDamageEvent cause, Player byPlayer, double amount) {
        this.lastDamageCause = cause;
        this.killer = byPlayer;
        this.health = Math.max(0, health - amount);
    }

    /** Called by the server at respawn. */
    protected void revive() {
        dead = false;
        killer = null;
        health = maxHealth;
    }

    public void markDead() { dead = true; }
}
