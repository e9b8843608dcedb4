// Stand-in for Paper's org.bukkit.block.Campfire: a block state that keeps items.
package org.bukkit.block;

public class Campfire extends BlockState {
    public Campfire(Block block) { super(block); }
}
