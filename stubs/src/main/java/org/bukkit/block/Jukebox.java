// Stand-in for Paper's org.bukkit.block.Jukebox: a block state that keeps items.
package org.bukkit.block;

public class Jukebox extends BlockState {
    public Jukebox(Block block) { super(block); }
}
