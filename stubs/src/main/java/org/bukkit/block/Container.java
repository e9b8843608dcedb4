// Stand-in for Paper's org.bukkit.block.Container: a block state with an inventory.
package org.bukkit.block;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class Container extends BlockState implements InventoryHolder {

    private final Inventory inventory = new Inventory(InventoryType.CHEST, 27, this, null);

    public Container(Block block) { super(block); }

    @Override
    public Inventory getInventory() { return inventory; }
}
