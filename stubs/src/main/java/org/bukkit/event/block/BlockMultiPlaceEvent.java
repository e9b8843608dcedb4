// Stand-in for Paper's org.bukkit.event.block.BlockMultiPlaceEvent: a place that sets several blocks.
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;

public class BlockMultiPlaceEvent extends BlockPlaceEvent {

    private final List<BlockState> states;

    public BlockMultiPlaceEvent(List<BlockState> states, Player player, EquipmentSlot hand) {
        super(states.get(0).getBlock(), player, hand);
        this.states = states;
    }

    /**
     * Gives back the list passed to the constructor, so changes to it show through, whereas Paper
     * stores and returns an immutable copy.
     */
    public List<BlockState> getReplacedBlockStates() { return states; }
}
