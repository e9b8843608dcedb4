// Stand-in for Paper's org.bukkit.block.ChiseledBookshelf: a block state that keeps items.
package org.bukkit.block;

public class ChiseledBookshelf extends BlockState {
    public ChiseledBookshelf(Block block) { super(block); }
}
