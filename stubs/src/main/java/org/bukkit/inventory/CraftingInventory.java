// Stand-in for Paper's org.bukkit.inventory.CraftingInventory: slot 0 is the result, the rest the matrix.
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.event.inventory.InventoryType;

public class CraftingInventory extends Inventory {

    public CraftingInventory(InventoryType type, int size, InventoryHolder holder) {
        super(type, size, holder, null);
    }

    public ItemStack[] getMatrix() { return Arrays.copyOfRange(getContents(), 1, getSize()); }
    public ItemStack getResult() { return getItem(0); }
    public void setResult(ItemStack result) { setItem(0, result); }
}
