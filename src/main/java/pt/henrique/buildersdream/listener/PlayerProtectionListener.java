/*
 * Applies the service's effects to block breaking and dream-item placement for players whose
 * service is ACTIVE. With suppress-all-drops on, a break yields no items or exp, except for blocks
 * that keep items inside, and the player is told at most once per cooldown. Placing a dream item
 * is cancelled at HIGH unless the service is ACTIVE with a block-including tier. At MONITOR,
 * CREATIVE-tier placements are recorded in BlockTracker with the player's UUID, play a sound if
 * PlayerSettings allow it, and with infinite blocks on, both hands are topped up one tick later.
 */
package pt.henrique.buildersdream.listener;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Campfire;
import org.bukkit.block.ChiseledBookshelf;
import org.bukkit.block.DecoratedPot;
import org.bukkit.block.Jukebox;
import org.bukkit.block.Lectern;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockMultiPlaceEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

import pt.henrique.buildersdream.BuildersDream;
import pt.henrique.buildersdream.config.ConfigManager;
import pt.henrique.buildersdream.config.LangManager;
import pt.henrique.buildersdream.hook.PlayerSettingsHook;
import pt.henrique.buildersdream.manager.BlockTracker;
import pt.henrique.buildersdream.manager.ServiceManager;
import pt.henrique.buildersdream.model.PlayerService;
import pt.henrique.buildersdream.model.ServiceState;
import pt.henrique.buildersdream.model.ServiceTier;

public class PlayerProtectionListener implements Listener {

    private final BuildersDream  plugin;
    private final ServiceManager serviceManager;
    private final ConfigManager  config;
    private final LangManager    lang;
    private final BlockTracker   blockTracker;
    private final NamespacedKey  dreamItemKey;
    private final PlayerSettingsHook settingsHook;

    /**
     * Last send time in milliseconds of the no-drop message for each player UUID.
     */
    private final Map<UUID, Long> noDropMessageCooldown = new ConcurrentHashMap<>();
    /**
     * With 5000 ms, a message sent at t=0 is not repeated for breaks at 3 s or at exactly 5 s,
     * since the test is strictly greater; a break at 5.001 s sends it again.
     */
    private static final long MESSAGE_COOLDOWN_MS = 5000;

    public PlayerProtectionListener(BuildersDream plugin, ServiceManager serviceManager,
                                    ConfigManager config, LangManager lang,
                                    BlockTracker blockTracker, NamespacedKey dreamItemKey,
                                    PlayerSettingsHook settingsHook) {
        this.plugin         = plugin;
        this.serviceManager = serviceManager;
        this.config         = config;
        this.lang           = lang;
        this.blockTracker   = blockTracker;
        this.dreamItemKey   = dreamItemKey;
        this.settingsHook   = settingsHook;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        PlayerService svc = serviceManager.getService(player.getUniqueId());

        if (svc == null || svc.getState() != ServiceState.ACTIVE) return;

        if (config.isSuppressAllDrops()) {
            // Blocos que armazenam items mantêm a drop normal
            if (storesItems(event.getBlock())) return;

            event.setDropItems(false);
            event.setExpToDrop(0);

            long now = System.currentTimeMillis();
            Long lastSent = noDropMessageCooldown.get(player.getUniqueId());
            if (lastSent == null || (now - lastSent) > MESSAGE_COOLDOWN_MS) {
                noDropMessageCooldown.put(player.getUniqueId(), now);
                lang.send(player, "block-no-drops");
            }
        }
    }

    // HIGH executa antes do listener principal (MONITOR),
    // cancelando a colocação de Dream Items para quem não tem serviço activo com blocos.
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onDreamPlaceGuard(BlockPlaceEvent event) {
        if (!isDreamItem(placingStack(event))) return;
        PlayerService svc = serviceManager.getService(event.getPlayer().getUniqueId());
        if (svc == null || svc.getState() != ServiceState.ACTIVE
                || !svc.getTier().includesBlocks()) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        PlayerService svc = serviceManager.getService(player.getUniqueId());
        // Only the CREATIVE tier is tracked and refilled; other block-including tiers can place
        // dream items, but they stop here.
        if (svc == null || svc.getTier() != ServiceTier.CREATIVE
                || svc.getState() != ServiceState.ACTIVE) return;
        if (!isDreamItem(placingStack(event))) return;

        Block block = event.getBlock();

        // Rastrear todos os blocos afectados (inclui parte superior de porta/cama)
        if (event instanceof BlockMultiPlaceEvent multi) {
            // The multi-place event lists the state of every position it fills, the main block
            // included, so the else branch only covers single-block placements.
            for (BlockState state : multi.getReplacedBlockStates()) {
                Block b = state.getBlock();
                blockTracker.trackBlock(b.getWorld().getName(), b.getX(), b.getY(), b.getZ(),
                        player.getUniqueId());
            }
        } else {
            blockTracker.trackBlock(block.getWorld().getName(), block.getX(), block.getY(), block.getZ(),
                    player.getUniqueId());
        }

        // Respeitar configuração de som do jogador (PlayerSettings)
        UUID uuid = player.getUniqueId();
        // Both settings default to true, and either one set to false silences the sound.
        boolean globalSounds = settingsHook.getSetting(uuid, "global.sounds", true);
        boolean playSound    = settingsHook.getSetting(uuid, "buildersdream.block-place-sound", true);
        if (globalSounds && playSound) {
            player.playSound(block.getLocation(), Sound.BLOCK_AMETHYST_BLOCK_PLACE, 0.5f, 1.2f);
        }

        // No tick seguinte repõe o stack da mão usada e enche a outra mão, se tiver um Dream Item
        if (config.isInfiniteBlocks()) {
            boolean offHand = event.getHand() == EquipmentSlot.OFF_HAND;
            // Slot 40 is the offhand in the player inventory.
            int usedHandSlot  = offHand ? OFFHAND_SLOT : player.getInventory().getHeldItemSlot();
            int otherHandSlot = offHand ? player.getInventory().getHeldItemSlot() : OFFHAND_SLOT;
            // The clone keeps type and meta, so the slot can be rebuilt even if the last item in
            // the hand is used up by this placement.
            ItemStack snapshot = placingStack(event).clone();

            // runTask runs on the next tick, after the server has taken the placed item from the
            // hand.
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                refillSlot(player, usedHandSlot, snapshot); // repõe a mão usada
                refillSlot(player, otherHandSlot, null);    // enche a outra mão, se tiver um Dream Item
            });
        }
    }

    private void refillSlot(Player player, int slot, ItemStack fallback) {
        // The player may have left, or the service may have ended, between scheduling and the task
        // running, so both are checked again.
        if (!player.isOnline()) return;

        PlayerService svc = serviceManager.getService(player.getUniqueId());
        if (svc == null || svc.getState() != ServiceState.ACTIVE
                || svc.getTier() != ServiceTier.CREATIVE) return;

        ItemStack item = player.getInventory().getItem(slot);

        // Slot ainda tem algo? Forçar stack cheia — MAS SÓ se for um Dream Item,
        // para não multiplicar outros itens que o jogador tenha na mão.
        if (item != null && !item.getType().isAir()) {
            // Menu items are skipped even when they carry the tag.
            if (!isDreamItem(item) || serviceManager.isMenuItem(item)) return;
            // The stack is raised to its material's own maximum: 63 of a 64-stack item becomes 64,
            // and a 16-stack item stops at 16.
            int max = Math.max(1, item.getMaxStackSize());
            if (item.getAmount() < max) {
                item.setAmount(max);
            }
            return;
        }

        // Slot ficou vazio? Restaurar a partir do fallback
        if (fallback != null && isDreamItem(fallback) && !serviceManager.isMenuItem(fallback)) {
            ItemStack refill = fallback.clone();
            refill.setAmount(Math.max(1, refill.getMaxStackSize()));
            player.getInventory().setItem(slot, refill);
        }
    }

    private static final int OFFHAND_SLOT = 40;

    /**
     * The stack is read from whichever hand placed the block, so offhand placements check the
     * offhand item.
     */
    private ItemStack placingStack(BlockPlaceEvent event) {
        return event.getHand() == EquipmentSlot.OFF_HAND
                ? event.getPlayer().getInventory().getItemInOffHand()
                : event.getPlayer().getInventory().getItemInMainHand();
    }

    private boolean isDreamItem(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        return item.getItemMeta().getPersistentDataContainer()
                .has(dreamItemKey, PersistentDataType.BYTE);
    }

    /** Retorna true se o bloco tem um InventoryHolder ou bloco com items persistidos */
    private boolean storesItems(Block block) {
        // The check uses the block state captured at break time, before the block is removed.
        BlockState state = block.getState();
        return state instanceof InventoryHolder
                || state instanceof Campfire
                || state instanceof Jukebox
                || state instanceof Lectern
                || state instanceof DecoratedPot
                || state instanceof ChiseledBookshelf;
    }
}
