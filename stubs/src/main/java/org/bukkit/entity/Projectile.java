// Stand-in for the Bukkit server API (see README): an arrow in flight, shot by a player.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.projectiles.ProjectileSource;

public class Projectile extends Entity {

    private final ProjectileSource shooter;

    public Projectile(int id, Location location, ProjectileSource shooter) {
        super(id, UUID.randomUUID(), location, 1);
        this.shooter = shooter;
    }

    public ProjectileSource getShooter() { return shooter; }
}
