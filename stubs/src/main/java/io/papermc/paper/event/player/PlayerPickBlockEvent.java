// Stand-in for Paper's io.papermc.paper.event.player.PlayerPickBlockEvent: a middle click on a block.
package io.papermc.paper.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

public class PlayerPickBlockEvent extends PlayerEvent {

    private final Block block;
    private final int sourceSlot;
    private final int targetSlot;

    public PlayerPickBlockEvent(Player player, Block block, int sourceSlot, int targetSlot) {
        super(player);
        this.block = block;
        this.sourceSlot = sourceSlot;
        this.targetSlot = targetSlot;
    }

    public Block getBlock() { return block; }
    /** The inventory slot that already holds the picked item, or -1. */
    public int getSourceSlot() { return sourceSlot; }
    /** The hotbar slot the picked item goes to. */
    public int getTargetSlot() { return targetSlot; }
}
