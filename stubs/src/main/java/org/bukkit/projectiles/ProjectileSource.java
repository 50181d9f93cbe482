// Stand-in for the Bukkit server API (see README): whatever can shoot a projectile (here, a player).
package org.bukkit.projectiles;

public interface ProjectileSource {
}
