// Stand-in for Paper's org.bukkit.entity.HumanEntity: inventories, cursor and open view.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class HumanEntity extends LivingEntity implements InventoryHolder {

    private final PlayerInventory inventory = new PlayerInventory(this);
    private final Inventory enderChest = new Inventory(InventoryType.ENDER_CHEST, 27, this, null);
    private final CraftingInventory crafting = new CraftingInventory(InventoryType.CRAFTING, 5, this);
    private ItemStack cursor;
    private InventoryView openView = new InventoryView(crafting, this, null);
    private GameMode gameMode = GameMode.SURVIVAL;

    public HumanEntity(String name, UUID uuid, Location location) {
        super(name, uuid, location);
    }

    @Override
    public PlayerInventory getInventory() { return inventory; }
    public Inventory getEnderChest() { return enderChest; }
    public ItemStack getItemOnCursor() { return cursor == null ? new ItemStack(org.bukkit.Material.AIR) : cursor; }
    public void setItemOnCursor(ItemStack item) { cursor = item == null || item.getType().isAir() ? null : item; }
    public InventoryView getOpenInventory() { return openView; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }

    /**
     * Fires no open event, unlike Paper, where a cancelled InventoryOpenEvent stops the opening
     * and gives null.
     */
    public InventoryView openInventory(Inventory inventory) {
        if (openView.getTopInventory() != crafting) closeInventory();
        openView = new InventoryView(inventory, this, inventory.getTitle());
        Bukkit.getServer().print("[" + getName() + "] opened " + (inventory.getTitle() == null
                ? inventory.getType() : "\"" + Player.plain(inventory.getTitle()) + "\""));
        return openView;
    }

    /** Closes the open view, firing the close event; the cursor goes back into the inventory. */
    public void closeInventory() {
        InventoryView closing = openView;
        openView = new InventoryView(crafting, this, null);
        if (closing.getTopInventory() != crafting) {
            Bukkit.getServer().getPluginManager().callEvent(new InventoryCloseEvent(closing));
        }
        if (cursor != null) {
            ItemStack back = cursor;
            cursor = null;
            inventory.addItem(back);
        }
    }
}
