/*
 * Fills player inventories with the game's two item sets: a lobby kit holding one named iron
 * sword, and a combat kit of a wooden sword followed by soups. Both kit methods clear the
 * inventory first and call updateInventory after setting the slots.
 */
package fr.rallefen.simplypvpsoup.util;

import fr.rallefen.simplypvpsoup.Main;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class Kits {

    private Kits() {
    }

    public static ItemStack lobbySword(Main plugin) {
        ItemStack item = new ItemStack(Material.IRON_SWORD);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(plugin.getMessage("spawn-right-click-info.display-name"));
        // The lore message is split at newline characters, giving one lore line per part.
        meta.setLore(Arrays.asList(plugin.getMessage("spawn-right-click-info.lore").split("\\n")));
        item.setItemMeta(meta);
        return item;
    }

    public static void giveLobbyKit(Main plugin, Player player) {
        player.getInventory().clear();
        player.getInventory().setItem(0, lobbySword(plugin));
        player.updateInventory();
    }

    public static void giveCombatKit(Player player) {
        ItemStack sword = new ItemStack(Material.WOOD_SWORD);
        ItemMeta meta = sword.getItemMeta();
        // Unbreaking at level 8000 is accepted only because the last argument ignores the level
        // cap; HIDE_ENCHANTS keeps it out of the tooltip.
        meta.addEnchant(Enchantment.DURABILITY, 8000, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        sword.setItemMeta(meta);
        ItemStack soup = new ItemStack(Material.MUSHROOM_SOUP);

        player.getInventory().clear();
        player.getInventory().setItem(0, sword);
        // Slots 1 to 35 cover the rest of the hotbar and the main inventory, so the kit holds 35
        // soups in all.
        for (int i = 1; i < 36; i++) {
            player.getInventory().setItem(i, soup);
        }
        player.updateInventory();
    }
}
