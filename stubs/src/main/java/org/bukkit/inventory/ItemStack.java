// Stand-in for the Bukkit server API (see README): a stack of one item type with its meta.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {

    private Material type;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() { return type; }
    public void setType(Material type) { this.type = type; }

    /** A copy of the meta; changes count once handed back through setItemMeta. */
    public ItemMeta getItemMeta() {
        return meta == null ? new ItemMeta() : new ItemMeta(meta);
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        this.meta = itemMeta == null ? null : new ItemMeta(itemMeta);
        return true;
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type);
        copy.setItemMeta(meta);
        return copy;
    }

    /** Console form: the type, then the display name, enchantments and lore when set. */
    @Override
    public String toString() {
        if (meta == null) {
            return type.name();
        }
        StringBuilder text = new StringBuilder(type.name());
        if (meta.getDisplayName() != null) text.append(" \"").append(meta.getDisplayName()).append('"');
        meta.getEnchants().forEach((e, level) -> text.append(' ').append(e).append(' ').append(level));
        if (!meta.getItemFlags().isEmpty()) text.append(' ').append(meta.getItemFlags());
        if (meta.getLore() != null) text.append(" lore ").append(meta.getLore());
        return text.toString();
    }
}
