// Stand-in for Paper's org.bukkit.inventory.InventoryView: an open window, a top inventory over the
// player's own. Raw slots count the top first; in the player's own view (2x2 crafting) raw 5-8 are
// the armour, 9-35 the storage, 36-44 the hotbar and 45 the offhand, as on a real server.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public class InventoryView {

    private final Inventory top;
    private final HumanEntity player;
    private final Component title;

    public InventoryView(Inventory top, HumanEntity player, Component title) {
        this.top = top;
        this.player = player;
        this.title = title;
    }

    public Inventory getTopInventory() { return top; }
    public PlayerInventory getBottomInventory() { return player.getInventory(); }
    public HumanEntity getPlayer() { return player; }
    public Component title() { return title; }

    private boolean ownView() { return top.getType() == InventoryType.CRAFTING; }

    public int countSlots() { return top.getSize() + (ownView() ? 41 : 36); }

    /** The inventory a raw slot lies in, or null outside the window. */
    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0 || rawSlot >= countSlots()) return null;
        return rawSlot < top.getSize() ? top : getBottomInventory();
    }

    /** The slot index, inside its own inventory, of a raw slot. */
    public int convertSlot(int rawSlot) {
        if (rawSlot < top.getSize()) return rawSlot;
        int r = rawSlot - top.getSize();
        if (!ownView()) return r < 27 ? r + 9 : r - 27;
        if (r < 4) return 39 - r;
        if (r < 31) return r + 5;
        return r < 40 ? r - 31 : 40;
    }
}
