// Stand-in for Paper's org.bukkit.entity.Item: a dropped item stack.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.inventory.ItemStack;

public class Item extends Entity {

    private final ItemStack stack;

    public Item(ItemStack stack, Entity from) {
        super("item", UUID.randomUUID(), from.getLocation());
        this.stack = stack;
    }

    public ItemStack getItemStack() { return stack; }
}
