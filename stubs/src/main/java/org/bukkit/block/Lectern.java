// Stand-in for Paper's org.bukkit.block.Lectern: a block state that keeps items.
package org.bukkit.block;

public class Lectern extends BlockState {
    public Lectern(Block block) { super(block); }
}
