// Stand-in for the Bukkit server API (see README): the 36 slots of a player's inventory (0 to 8 are the hotbar).
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory {

    private final ItemStack[] slots = new ItemStack[36];

    public void clear() {
        java.util.Arrays.fill(slots, null);
    }

    /** Stores a copy, so one stack put in several slots makes several items. */
    public void setItem(int index, ItemStack item) {
        slots[index] = item == null || item.getType() == Material.AIR ? null : item.clone();
    }

    /** The live stack of that slot, or null when it is empty. */
    public ItemStack getItem(int index) {
        return slots[index];
    }

    public int getSize() {
        return slots.length;
    }
}
