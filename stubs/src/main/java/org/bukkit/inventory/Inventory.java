// Stand-in for Paper's org.bukkit.inventory.Inventory: slots of item stacks. Stacks read from it are
// live (changing one changes the slot); stacks put into it are copied.
package org.bukkit.inventory;

import java.util.HashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.event.inventory.InventoryType;

public class Inventory {

    private final InventoryType type;
    private final ItemStack[] items;
    private final InventoryHolder holder;
    private final Component title;

    public Inventory(InventoryType type, int size, InventoryHolder holder, Component title) {
        this.type = type;
        this.items = new ItemStack[size];
        this.holder = holder;
        this.title = title;
    }

    public InventoryType getType() { return type; }
    public int getSize() { return items.length; }
    public InventoryHolder getHolder() { return holder; }
    public Component getTitle() { return title; }
    public ItemStack getItem(int slot) { return items[slot]; }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item.clone();
    }

    public ItemStack[] getContents() { return items.clone(); }

    /** The slots that addItem and firstEmpty use. */
    protected int storageSize() { return items.length; }

    public int firstEmpty() {
        for (int i = 0; i < storageSize(); i++) {
            if (items[i] == null) return i;
        }
        return -1;
    }

    /** Adds to similar stacks first, then to empty slots; returns what did not fit. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int n = 0; n < stacks.length; n++) {
            // A null stack throws NullPointerException on the next line, where Paper throws
            // IllegalArgumentException.
            ItemStack stack = stacks[n];
            int left = stack.getAmount();
            int max = Math.max(1, stack.getMaxStackSize());
            for (int i = 0; i < storageSize() && left > 0; i++) {
                if (items[i] != null && items[i].isSimilar(stack) && items[i].getAmount() < max) {
                    int moved = Math.min(left, max - items[i].getAmount());
                    items[i].setAmount(items[i].getAmount() + moved);
                    left -= moved;
                }
            }
            int free;
            while (left > 0 && (free = firstEmpty()) != -1) {
                ItemStack put = stack.clone();
                put.setAmount(Math.min(left, max));
                items[free] = put;
                left -= put.getAmount();
            }
            if (left > 0) {
                ItemStack rest = stack.clone();
                rest.setAmount(left);
                leftover.put(n, rest);
            }
        }
        return leftover;
    }
}
