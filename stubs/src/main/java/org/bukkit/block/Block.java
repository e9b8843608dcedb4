// Stand-in for Paper's org.bukkit.block.Block: one position of the stand-in world.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public class Block {

    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private Material type = Material.AIR;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() { return type; }
    /**
     * Only stores the material, without the physics update Paper's setType applies.
     */
    public void setType(Material type) { this.type = type; }
    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Location getLocation() { return new Location(world, x, y, z); }
    public BlockData getBlockData() { return new BlockData(type); }

    /** A snapshot of the block, typed by what the block keeps. */
    public BlockState getState() {
        // Shulker boxes give a plain BlockState here, though Paper gives a ShulkerBox, which is a
        // Container.
        return switch (type) {
            case CHEST, TRAPPED_CHEST, BARREL, HOPPER, DROPPER, DISPENSER, FURNACE, SMOKER, BLAST_FURNACE,
                 BREWING_STAND -> new Container(this);
            case CAMPFIRE, SOUL_CAMPFIRE -> new Campfire(this);
            case JUKEBOX -> new Jukebox(this);
            case LECTERN -> new Lectern(this);
            case DECORATED_POT -> new DecoratedPot(this);
            case CHISELED_BOOKSHELF -> new ChiseledBookshelf(this);
            default -> new BlockState(this);
        };
    }

    @Override
    public String toString() { return type + " at " + x + " " + y + " " + z; }
}
