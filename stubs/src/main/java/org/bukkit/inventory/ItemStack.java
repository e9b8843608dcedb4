// Stand-in for Paper's org.bukkit.inventory.ItemStack: a material, an amount and optional meta.
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.BundleMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {

    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getMaxStackSize() { return type.getMaxStackSize(); }
    public boolean hasItemMeta() { return meta != null; }

    /**
     * A copy of the meta, as on a real server: changes count only after setItemMeta. A fresh stack
     * has none (hasItemMeta is false) and gets the meta type of its material, so a bundle's is a
     * BundleMeta.
     */
    public ItemMeta getItemMeta() {
        if (meta == null) return type == Material.BUNDLE ? new BundleMeta() : new ItemMeta();
        return meta.clone();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? null : itemMeta.clone();
        return true;
    }

    public boolean isSimilar(ItemStack other) {
        return other != null && other.type == type && Objects.equals(other.meta, meta);
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        String text = type + " x" + amount;
        if (meta != null && meta.displayName() != null) text += " \"" + Player.plain(meta.displayName()) + "\"";
        if (meta != null && meta.lore() != null) {
            text += " (" + String.join(" | ", meta.lore().stream().map(Player::plain).toList()) + ")";
        }
        if (meta != null && !meta.getPersistentDataContainer().getKeys().isEmpty()) {
            text += " " + meta.getPersistentDataContainer().getKeys();
        }
        return text;
    }
}
