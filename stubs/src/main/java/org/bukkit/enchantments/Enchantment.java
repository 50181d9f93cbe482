// Stand-in for the Bukkit server API (see README): the enchantments the plug-in names.
package org.bukkit.enchantments;

public enum Enchantment {
    DURABILITY
}
