/*
 * Keeps items that carry the plugin's "dream_item" byte tag inside the player's own inventory and
 * hands. Dropping them is cancelled, they are removed from death drops, and crafting output is
 * cleared while one sits in the grid. Clicks, drags, entity interactions and armor stand swaps
 * that would move one into a container, station, bundle or entity are cancelled with a message.
 * Right-click handling also uses BlockTracker to stop biting, carving or item storage on tracked
 * blocks, whatever the player is holding, and a CREATIVE-tier service blocks the ender chest.
 * Every check goes through isDreamItem, so the key built in the constructor must match the one set
 * on these items.
 */
package pt.henrique.buildersdream.listener;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Tag;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerArmorStandManipulateEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BundleMeta;
import org.bukkit.persistence.PersistentDataType;

import pt.henrique.buildersdream.BuildersDream;
import pt.henrique.buildersdream.config.LangManager;
import pt.henrique.buildersdream.gui.BdGuiHolder;
import pt.henrique.buildersdream.manager.BlockTracker;
import pt.henrique.buildersdream.manager.ServiceManager;
import pt.henrique.buildersdream.model.PlayerService;
import pt.henrique.buildersdream.model.ServiceTier;

public class ItemProtectionListener implements Listener {

    /**
     * Only the presence of a BYTE entry under this key is tested, never its value.
     */
    private final NamespacedKey dreamItemKey;
    private final ServiceManager serviceManager;
    private final BlockTracker blockTracker;
    private final LangManager lang;

    public ItemProtectionListener(BuildersDream plugin, ServiceManager serviceManager,
                                 BlockTracker blockTracker, LangManager lang) {
        this.dreamItemKey = new NamespacedKey(plugin, "dream_item");
        this.serviceManager = serviceManager;
        this.blockTracker = blockTracker;
        this.lang = lang;
    }

    /**
     * ignoreCancelled is false, so the drop is checked even when an earlier listener already
     * cancelled it, and at HIGHEST only MONITOR listeners run after it.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onDrop(PlayerDropItemEvent event) {
        if (isDreamItem(event.getItemDrop().getItemStack())) {
            event.setCancelled(true);
            lang.send(event.getPlayer(), "item-cannot-drop");
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;

        ItemStack cursor  = event.getCursor();
        ItemStack current = event.getCurrentItem();

        // Regra 1: Bundle ↔ Dream Item — nunca permitido, em nenhuma direção
        if ((isBundle(cursor) && isDreamItem(current)) ||
                (isDreamItem(cursor) && isBundle(current))) {
            event.setCancelled(true);
            lang.send(player, "item-cannot-move");
            return;
        }

        // Áreas seguras — inventário do jogador e menus do plugin, não bloqueia
        Inventory topInv = event.getView().getTopInventory();
        // A CRAFTING top inventory is what the view holds when only the player's own inventory
        // with its 2x2 grid is open, so moves there are free; onPrepareCraft still blanks any
        // result.
        if (topInv.getType() == InventoryType.CRAFTING) return;
        if (topInv.getHolder() instanceof BdGuiHolder) return;

        // Só bloqueia quando o inventário de cima é um contentor ou estação de trabalho
        // Top inventory types missing from isContainerInventory, such as an enchanting table, are
        // not guarded here.
        if (!isContainerInventory(topInv)) return;

        // Shift+click de um Dream Item é sempre bloqueado
        if (event.isShiftClick() && isDreamItem(current)) {
            event.setCancelled(true);
            lang.send(player, "item-cannot-move");
            return;
        }

        // Clique no inventário de cima
        Inventory clickedInv = event.getClickedInventory();
        boolean clickedTop = clickedInv != null && clickedInv.equals(topInv);
        // Covers placing a dream item held on the cursor into a top slot; non-shift clicks in the
        // player's half stay allowed.
        if (clickedTop && isDreamItem(cursor)) {
            event.setCancelled(true);
            lang.send(player, "item-cannot-move");
            return;
        }

        // Hotbar key-press (teclas 1-9)
        if (event.getClick().name().contains("NUMBER_KEY")) {
            ItemStack hotbarItem = player.getInventory().getItem(event.getHotbarButton());
            if (clickedTop && isDreamItem(hotbarItem)) {
                event.setCancelled(true);
                lang.send(player, "item-cannot-move");
                return;
            }
        }

        // Swap offhand (F)
        if (event.getClick() == ClickType.SWAP_OFFHAND && clickedTop) {
            if (isDreamItem(player.getInventory().getItemInOffHand())) {
                event.setCancelled(true);
                lang.send(player, "item-cannot-move");
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;

        Inventory topInv = event.getView().getTopInventory();

        // Menu do plugin — nunca bloquear
        if (topInv.getHolder() instanceof BdGuiHolder) return;

        // getOldCursor is the stack as it was before the drag spread it across slots.
        ItemStack dragging = event.getOldCursor();
        if (!isDreamItem(dragging)) return;

        int topSize = topInv.getSize();
        for (int rawSlot : event.getRawSlots()) {
            if (rawSlot < topSize) {
                event.setCancelled(true);
                lang.send(player, "item-cannot-move");
                return;
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInteract(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK || event.getClickedBlock() == null) return;

        Player player = event.getPlayer();
        Block clicked = event.getClickedBlock();
        Material type = clicked.getType();

        // Baú de Ender não pode ser acedido com serviço Criativo
        if (type == Material.ENDER_CHEST && serviceManager.hasActiveService(player.getUniqueId())) {
            // The tier is read from the service object, so getService is still needed after
            // hasActiveService.
            PlayerService svc = serviceManager.getService(player.getUniqueId());
            if (svc != null && svc.getTier() == ServiceTier.CREATIVE) {
                event.setCancelled(true);
                lang.send(player, "item-cannot-ender");
                return;
            }
        }

        // Dream Item não pode ser usado em compostores, vasos, bolos ou fogueiras
        if (isDreamItem(event.getItem()) &&
                (type == Material.COMPOSTER || type == Material.DECORATED_POT ||
                 type == Material.FLOWER_POT || type == Material.CAKE ||
                 type == Material.CAMPFIRE || type == Material.SOUL_CAMPFIRE)) {
            event.setCancelled(true);
            lang.send(player, "item-cannot-use");
            return;
        }

        // Acções em blocos rastreados bloqueadas mesmo sem dream item na mão:
        // tesourados, mordidos, ou que guardam o item da mão.
        if (isTracked(clicked)) {
            // A cake bite needs no item in hand, carving needs shears, and the storing blocks need
            // any item in hand; CANDLE_CAKES covers every cake with a candle.
            boolean cakeBite       = type == Material.CAKE || Tag.CANDLE_CAKES.isTagged(type);
            boolean pumpkinCarve   = type == Material.PUMPKIN && event.getItem() != null
                                   && event.getItem().getType() == Material.SHEARS;
            boolean storesHandItem = event.getItem() != null && (
                                   type == Material.DECORATED_POT ||
                                   type == Material.FLOWER_POT ||
                                   type == Material.CHISELED_BOOKSHELF ||
                                   type == Material.LECTERN ||
                                   type == Material.CAMPFIRE ||
                                   type == Material.SOUL_CAMPFIRE);
            if (cakeBite || pumpkinCarve || storesHandItem) {
                event.setCancelled(true);
                lang.send(player, "item-cannot-use");
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDeath(PlayerDeathEvent event) {
        // Dream items are removed from the list, so they are not dropped on the ground.
        event.getDrops().removeIf(this::isDreamItem);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPrepareCraft(PrepareItemCraftEvent event) {
        CraftingInventory inv = event.getInventory();
        for (ItemStack ingredient : inv.getMatrix()) {
            if (isDreamItem(ingredient)) {
                inv.setResult(null);
                return;
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInteractEntity(PlayerInteractEntityEvent event) {
        Player player = event.getPlayer();
        // The hand from the event decides which stack is checked.
        ItemStack item = event.getHand() == EquipmentSlot.OFF_HAND
                ? player.getInventory().getItemInOffHand()
                : player.getInventory().getItemInMainHand();
        if (isDreamItem(item)) {
            event.setCancelled(true);
            lang.send(player, "item-cannot-move");
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onArmorStandManipulate(PlayerArmorStandManipulateEvent event) {
        // getPlayerItem is the stack the player holds, which the manipulation would put on the
        // stand.
        if (isDreamItem(event.getPlayerItem())) {
            event.setCancelled(true);
            lang.send(event.getPlayer(), "item-cannot-move");
        }
    }

    private boolean isDreamItem(ItemStack item) {
        // Stacks without meta can't carry the tag, so they count as ordinary items.
        if (item == null || !item.hasItemMeta()) return false;
        return item.getItemMeta().getPersistentDataContainer()
                .has(dreamItemKey, PersistentDataType.BYTE);
    }

    private boolean isBundle(ItemStack item) {
        // Bundles are recognised by their meta type rather than by a single material. A fresh
        // bundle has no meta of its own, but getItemMeta still gives its type.
        return item != null && item.getItemMeta() instanceof BundleMeta;
    }

    private boolean isTracked(Block block) {
        // The tracker is keyed by world name plus block coordinates.
        return blockTracker.isTracked(block.getWorld().getName(),
                block.getX(), block.getY(), block.getZ());
    }

    /** Verdadeiro para inventários de contentores e estações de trabalho. */
    private boolean isContainerInventory(Inventory inv) {
        return switch (inv.getType()) {
            case CHEST, ENDER_CHEST, HOPPER, DISPENSER, DROPPER,
                 FURNACE, BLAST_FURNACE, SMOKER, BARREL,
                 SHULKER_BOX, BREWING, ANVIL, BEACON,
                 SMITHING, GRINDSTONE, STONECUTTER, CARTOGRAPHY,
                 LOOM, MERCHANT, WORKBENCH, CRAFTER -> true;
            default -> false;
        };
    }
}
