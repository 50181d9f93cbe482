// Stand-in for the Bukkit server API (see README): an item thrown on the ground.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class Item extends Entity {

    private final ItemStack stack;

    public Item(int id, Location location, ItemStack stack) {
        super(id, UUID.randomUUID(), location, 1);
        this.stack = stack;
    }

    public ItemStack getItemStack() { return stack; }
}
