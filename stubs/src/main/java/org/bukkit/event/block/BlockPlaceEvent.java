// Stand-in for Paper's org.bukkit.event.block.BlockPlaceEvent.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.EquipmentSlot;

public class BlockPlaceEvent extends CancellableEvent {

    private final Block block;
    private final Player player;
    private final EquipmentSlot hand;

    public BlockPlaceEvent(Block block, Player player, EquipmentSlot hand) {
        this.block = block;
        this.player = player;
        this.hand = hand;
    }

    public Block getBlock() { return block; }
    public Player getPlayer() { return player; }
    public EquipmentSlot getHand() { return hand; }
}
