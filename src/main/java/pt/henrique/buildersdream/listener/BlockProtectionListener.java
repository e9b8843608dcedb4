package pt.henrique.buildersdream.listener;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.entity.EntityExplodeEvent;

import pt.henrique.buildersdream.BuildersDream;
import pt.henrique.buildersdream.manager.BlockTracker;

/**
 * Blocks placed from dream items never turn into real items: a tracked block drops nothing when it
 * is broken, by anyone, or blown up, and it stops being tracked once it is gone.
 */
public class BlockProtectionListener implements Listener {

    private final BlockTracker blockTracker;

    public BlockProtectionListener(BuildersDream plugin, BlockTracker blockTracker) {
        this.blockTracker = blockTracker;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        if (!isTracked(block)) return;
        event.setDropItems(false);
        event.setExpToDrop(0);
        untrack(block);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onEntityExplode(EntityExplodeEvent event) {
        removeTracked(event.blockList());
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockExplode(BlockExplodeEvent event) {
        removeTracked(event.blockList());
    }

    /**
     * Tracked blocks leave the explosion's list, so the explosion drops nothing for them, and are
     * cleared here instead.
     */
    private void removeTracked(List<Block> blocks) {
        blocks.removeIf(block -> {
            if (!isTracked(block)) return false;
            untrack(block);
            block.setType(Material.AIR);
            return true;
        });
    }

    private boolean isTracked(Block block) {
        return blockTracker.isTracked(block.getWorld().getName(), block.getX(), block.getY(), block.getZ());
    }

    private void untrack(Block block) {
        blockTracker.untrackBlock(block.getWorld().getName(), block.getX(), block.getY(), block.getZ());
    }
}
