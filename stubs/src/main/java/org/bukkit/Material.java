// Stand-in for the Bukkit server API (see README): the item types the plug-in and the console use.
package org.bukkit;

public enum Material {
    AIR, IRON_SWORD, WOOD_SWORD, MUSHROOM_SOUP, BOWL, IRON_INGOT
}
