// Stand-in for the Bukkit server API (see README): the item flags the plug-in names.
package org.bukkit.inventory;

public enum ItemFlag {
    HIDE_ENCHANTS
}
