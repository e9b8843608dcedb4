package pt.henrique.buildersdream.api;

import java.util.UUID;

import org.bukkit.inventory.ItemStack;

/**
 * Public API for other plugins to interact with BuildersDream.
 * Retrieved via {@code Bukkit.getServicesManager().load(BuildersDreamApi.class)}.
 */
public interface BuildersDreamApi {

    /**
     * Returns {@code true} if the given item stack is a BuildersDream item.
     *
     * @param item the item to check
     */
    boolean isDreamItem(ItemStack item);

    /**
     * Returns {@code true} if the block at the given location is currently
     * tracked as a BuildersDream-placed block.
     *
     * @param world the world name
     * @param x     block X coordinate
     * @param y     block Y coordinate
     * @param z     block Z coordinate
     */
    boolean isDreamBlock(String world, int x, int y, int z);

    /**
     * Returns {@code true} if the given player has an active BuildersDream service.
     *
     * @param player the player UUID
     */
    boolean hasActiveService(UUID player);
}
