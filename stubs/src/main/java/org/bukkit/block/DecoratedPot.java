// Stand-in for Paper's org.bukkit.block.DecoratedPot: a block state that keeps items.
package org.bukkit.block;

public class DecoratedPot extends BlockState {
    public DecoratedPot(Block block) { super(block); }
}
