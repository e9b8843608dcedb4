/*
 * Fulfils the public API by forwarding each call unchanged to the ServiceManager or BlockTracker
 * handed in at construction. Answers come straight from the plugin's live managers, and the class
 * keeps no state beyond those two references.
 */
package pt.henrique.buildersdream.api;

import java.util.UUID;

import org.bukkit.inventory.ItemStack;

import pt.henrique.buildersdream.manager.BlockTracker;
import pt.henrique.buildersdream.manager.ServiceManager;

public class BuildersDreamApiImpl implements BuildersDreamApi {

    private final ServiceManager serviceManager;
    private final BlockTracker blockTracker;

    public BuildersDreamApiImpl(ServiceManager serviceManager, BlockTracker blockTracker) {
        this.serviceManager = serviceManager;
        this.blockTracker = blockTracker;
    }

    @Override
    public boolean isDreamItem(ItemStack item) {
        return serviceManager.isDreamItem(item);
    }

    @Override
    public boolean isDreamBlock(String world, int x, int y, int z) {
        return blockTracker.isTracked(world, x, y, z);
    }

    @Override
    public boolean hasActiveService(UUID player) {
        return serviceManager.hasActiveService(player);
    }
}
