// Stand-in for Paper's org.bukkit.block.data.BlockData.
package org.bukkit.block.data;

import org.bukkit.Material;

public class BlockData {

    private final Material material;

    public BlockData(Material material) {
        this.material = material;
    }

    /** The item that places this block; the stand-in's blocks are placed by their own material. */
    public Material getPlacementMaterial() { return material; }
}
