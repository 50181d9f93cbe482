// Stand-in for the Bukkit server API (see README): the potion effect types the plug-in names.
package org.bukkit.potion;

public enum PotionEffectType {
    SPEED
}
