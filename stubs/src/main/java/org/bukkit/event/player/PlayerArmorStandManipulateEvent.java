// Stand-in for Paper's org.bukkit.event.player.PlayerArmorStandManipulateEvent.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class PlayerArmorStandManipulateEvent extends PlayerInteractEntityEvent {

    private final ItemStack playerItem;

    public PlayerArmorStandManipulateEvent(Player player, ItemStack playerItem, EquipmentSlot hand) {
        super(player, hand);
        this.playerItem = playerItem;
    }

    public ItemStack getPlayerItem() { return playerItem; }
}
