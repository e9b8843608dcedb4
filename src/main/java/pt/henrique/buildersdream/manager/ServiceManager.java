/*
 * Runs the timed building service that players buy. A purchase withdraws money asynchronously and
 * then, on the main thread, registers a PlayerService, persists it and grants flight, haste and
 * the block menu item. Live services are kept in activeServices, which a once-per-second tick
 * scans to show the remaining time, send a one-time warning and expire finished services. Pause,
 * resume, cancel and expiry move a service between states and grant or revoke effects and tagged
 * items to match. Dream blocks and the menu item carry a persistent-data key, and cleanupItems
 * uses it to delete them from the inventory, cursor, crafting grid and optionally the ender chest.
 * Saves always write a snapshot of the remaining time, never the live object.
 */
package pt.henrique.buildersdream.manager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;

import pt.henrique.buildersdream.BuildersDream;
import pt.henrique.buildersdream.config.ConfigManager;
import pt.henrique.buildersdream.config.LangManager;
import pt.henrique.buildersdream.economy.EconomyManager;
import pt.henrique.buildersdream.hook.PlayerSettingsHook;
import pt.henrique.buildersdream.model.BlockCategory;
import pt.henrique.buildersdream.model.PlayerService;
import pt.henrique.buildersdream.model.ServiceState;
import pt.henrique.buildersdream.model.ServiceTier;
import pt.henrique.buildersdream.storage.DatabaseManager;
import pt.henrique.buildersdream.util.Money;

public class ServiceManager {

    private final BuildersDream plugin;
    private final ConfigManager config;
    private final LangManager lang;
    private final EconomyManager economy;
    private final DatabaseManager db;
    private final BlockTracker blockTracker;
    private final PlayerSettingsHook settingsHook;
    private final RecentBlocksManager recentBlocks;
    private final NamespacedKey dreamItemKey;
    private final NamespacedKey menuItemKey;

    /**
     * Entries leave this map on cancel, force-cancel or expiry. A paused service stays in it, so
     * hasActiveService is also true while the service is paused.
     */
    private final Map<UUID, PlayerService> activeServices = new ConcurrentHashMap<>();
    /**
     * Players who have already had the ten-minute warning. The set lives only in memory and is
     * cleared on expiry and cancel, so a later purchase warns again.
     */
    private final Set<UUID> expiryWarned = ConcurrentHashMap.newKeySet();
    /**
     * Players whose purchase is between the balance check and the grant. add returns false for a
     * second attempt made in that window.
     */
    private final Set<UUID> pendingPurchases = ConcurrentHashMap.newKeySet();
    private BukkitTask tickTask;
    private BukkitTask autosaveTask;

    /**
     * Until setFlyBlockedCheck and setHostileTargetClearer replace these defaults, flight is never
     * blocked and clearing hostile targets does nothing.
     */
    private Predicate<UUID> flyBlocked = uuid -> false;
    private Consumer<Player> hostileTargetClearer = player -> {};

    public ServiceManager(BuildersDream plugin, ConfigManager config, LangManager lang,
                          EconomyManager economy, DatabaseManager db, BlockTracker blockTracker,
                          PlayerSettingsHook settingsHook, RecentBlocksManager recentBlocks) {
        this.plugin = plugin;
        this.config = config;
        this.lang = lang;
        this.economy = economy;
        this.db = db;
        this.blockTracker = blockTracker;
        this.settingsHook = settingsHook;
        this.recentBlocks = recentBlocks;
        this.dreamItemKey = new NamespacedKey(plugin, "dream_item");
        this.menuItemKey = new NamespacedKey(plugin, "menu_item");
    }

    public void loadActiveServices() {
        Map<UUID, PlayerService> loaded = db.loadActiveServices();
        // putAll merges with any entries already in memory, and a loaded service replaces a live
        // one for the same player.
        activeServices.putAll(loaded);
        plugin.getLogger().info("[ServiceManager] Loaded " + loaded.size() + " active service(s) from database.");
    }

    public void startTickTask() {
        // Runs tick every 20 game ticks on the main server thread, with the first run after a
        // 20-tick delay.
        tickTask = plugin.getServer().getScheduler().runTaskTimer(plugin, this::tick, 20L, 20L);
        // Autosave active services every 5 minutes (6000 ticks).
        autosaveTask = plugin.getServer().getScheduler().runTaskTimer(plugin, this::autosaveAll, 6000L, 6000L);
    }

    /**
     * The null checks make a second call, or a call made before startTickTask, do nothing.
     */
    public void stopTickTask() {
        if (tickTask != null) {
            tickTask.cancel();
            tickTask = null;
        }
        if (autosaveTask != null) {
            autosaveTask.cancel();
            autosaveTask = null;
        }
    }

    public void setFlyBlockedCheck(Predicate<UUID> check) {
        this.flyBlocked = check;
    }

    public void setHostileTargetClearer(Consumer<Player> clearer) {
        this.hostileTargetClearer = clearer;
    }

    /**
     * For each entry, paused services are skipped and finished services are expired even when
     * their player is offline. Only online players with a running service see the timer and the
     * warning.
     */
    private void tick() {
        // The concurrent map tolerates expiries removing entries during iteration.
        for (Map.Entry<UUID, PlayerService> entry : activeServices.entrySet()) {
            UUID uuid = entry.getKey();
            PlayerService service = entry.getValue();

            if (service.getState() != ServiceState.ACTIVE) continue;

            if (service.isExpired()) {
                // getPlayer returns null for an offline player. expireService then removes the
                // service and its stored data but does not touch effects or items.
                Player online = plugin.getServer().getPlayer(uuid);
                expireService(uuid, online);
                expiryWarned.remove(uuid);
                continue;
            }

            Player player = plugin.getServer().getPlayer(uuid);
            if (player == null || !player.isOnline()) continue;

            long remainingMs = service.getEffectiveRemainingMs();
            // The timer is shown only when both the global action-bar toggle and this plugin's
            // display choice allow it, and both default to showing it.
            boolean globalActionbar = settingsHook.getSetting(uuid, "global.action-bar-messages", true);
            String display = settingsHook.getStringSetting(uuid, "buildersdream.timer-display", "actionbar");
            String formatted = service.getRemainingFormatted();

            // The "bossbar" display is shown through the action bar as well.
            switch (display) {
                case "actionbar", "bossbar" -> {
                    if (globalActionbar) {
                        lang.sendActionBar(player, "service-timer", "{remaining}", formatted);
                    }
                }
                case "none" -> { /* hidden */ }
                default -> { /* unknown display: nothing is shown */ }
            }

            // One-shot expiry warning at 10 minutes remaining, gated by player toggle.
            if (remainingMs < 10 * 60 * 1000L && !expiryWarned.contains(uuid)) {
                boolean warn = settingsHook.getSetting(uuid, "buildersdream.expiry-warning", true);
                if (warn) {
                    lang.send(player, "service-expiry-warning", "{remaining}", formatted);
                }
                // The player is marked even when the toggle suppressed the message, so the warning
                // is not reconsidered every second.
                expiryWarned.add(uuid);
            }
        }
    }

    /**
     * Order of steps: reject an existing service or a disabled tier, claim the pending slot, check
     * the balance, withdraw, then grant. Both economy callbacks move back to the main thread with
     * runTask before they touch the player or pendingPurchases.
     */
    public void purchaseService(Player player, ServiceTier tier) {
        UUID uuid = player.getUniqueId();

        if (hasActiveService(uuid)) {
            lang.send(player, "service-already-active");
            return;
        }

        // A disabled tier returns without sending any message.
        if (!config.isTierEnabled(tier)) {
            return;
        }

        // Debounce: a second purchase must not start while one is still pending.
        if (!pendingPurchases.add(uuid)) {
            lang.send(player, "service-already-active");
            return;
        }

        // The cost is read once here, so the balance check, the withdrawal and the refund all use
        // the same amount.
        double cost = config.getTierCost(tier);

        economy.getBalance(uuid).thenAccept(balance -> {
            if (balance < cost) {
                plugin.getServer().getScheduler().runTask(plugin, () -> {
                    // Every exit after the slot is claimed removes the uuid inside runTask. A new
                    // exit path must do the same, or the player cannot buy again.
                    pendingPurchases.remove(uuid);
                    if (player.isOnline()) {
                        lang.send(player, "service-not-enough-money",
                                "{price}", Money.format(cost),
                                "{balance}", Money.format(balance));
                    }
                });
                return;
            }

            // The balance may change between the check and the withdrawal, so the withdrawal
            // result decides. On failure the message shows the price with "N/A" as the balance.
            economy.withdraw(uuid, cost).thenAccept(success -> {
                plugin.getServer().getScheduler().runTask(plugin, () -> {
                    pendingPurchases.remove(uuid);
                    if (!success) {
                        if (player.isOnline()) {
                            lang.send(player, "service-not-enough-money",
                                    "{price}", Money.format(cost),
                                    "{balance}", "N/A");
                        }
                        return;
                    }

                    // The player may have disconnected while the withdrawal was pending:
                    // refund instead of granting a service to nobody.
                    if (!player.isOnline()) {
                        economy.deposit(uuid, cost);
                        return;
                    }

                    // The fourth argument is the remaining time, here the full tier duration, and
                    // the fifth is the pauses used, starting at 0.
                    long now = System.currentTimeMillis();
                    long durationMs = config.getTierDurationMs(tier);
                    PlayerService service = new PlayerService(uuid, tier, ServiceState.ACTIVE,
                            durationMs, 0, now, now);
                    // The service must be in activeServices before giveMenuItem runs, because
                    // giveMenuItem looks it up there and returns without giving anything if it is
                    // missing.
                    activeServices.put(uuid, service);
                    persist(service);

                    applyEffects(player, service);

                    String tierName = lang.getRaw(player, tier == ServiceTier.CREATIVE
                            ? "tier-creative" : "tier-fly-only");
                    // Duration text is the configured hours followed by "h", so a value of 2 shows
                    // as "2h".
                    String durationFormatted = config.getTierDurationHours(tier) + "h";
                    lang.send(player, "service-purchased",
                            "{tier}", tierName,
                            "{price}", Money.format(cost),
                            "{duration}", durationFormatted);

                    if (tier.includesBlocks()) {
                        giveMenuItem(player);
                        boolean shortcut = settingsHook.getSetting(uuid, "buildersdream.chat-shortcut", true);
                        if (shortcut) {
                            lang.send(player, "service-blocks-shortcut");
                        }
                    }
                });
            });
        });
    }

    /**
     * Pausing checks the per-tier pause limit, then pauses, saves, and strips effects and dream
     * items. The message shows maxPauses minus getPausesUsed, read after pause(); for example, a
     * maximum of 3 with 1 used shows 2.
     */
    public boolean pauseService(Player player) {
        UUID uuid = player.getUniqueId();
        PlayerService service = activeServices.get(uuid);

        if (service == null || service.getState() != ServiceState.ACTIVE) {
            lang.send(player, "service-not-active");
            return false;
        }

        int maxPauses = config.getTierMaxPauses(service.getTier());
        // A limit of 0 forbids pausing at all, since 0 >= 0.
        if (service.getPausesUsed() >= maxPauses) {
            lang.send(player, "service-no-pauses", "{max}", String.valueOf(maxPauses));
            return false;
        }

        service.pause();
        persist(service);
        removeEffects(player);
        // cleanupItems also takes the menu item because it carries the dream key too;
        // resumeService gives it back through giveMenuItem.
        cleanupItems(player);

        lang.send(player, "service-paused",
                "{remaining}", service.getRemainingFormatted(),
                "{pauses}", String.valueOf(maxPauses - service.getPausesUsed()));
        return true;
    }

    /**
     * Only a PAUSED service can be resumed. Unlike a purchase, resuming sends no shortcut message,
     * and giveMenuItem itself checks the tier and the player's setting.
     */
    public boolean resumeService(Player player) {
        UUID uuid = player.getUniqueId();
        PlayerService service = activeServices.get(uuid);

        if (service == null || service.getState() != ServiceState.PAUSED) {
            lang.send(player, "service-not-active");
            return false;
        }

        service.resume();
        persist(service);
        applyEffects(player, service);
        giveMenuItem(player);

        lang.send(player, "service-resumed", "{remaining}", service.getRemainingFormatted());
        return true;
    }

    public boolean cancelService(Player player) {
        UUID uuid = player.getUniqueId();
        // remove both looks up and claims the service, so a paused service can be cancelled as
        // well and a second call finds nothing.
        PlayerService service = activeServices.remove(uuid);

        if (service == null) {
            lang.send(player, "service-not-active");
            return false;
        }

        service.setState(ServiceState.CANCELLED);
        db.deleteService(uuid);
        expiryWarned.remove(uuid);
        recentBlocks.clear(uuid);

        removeEffects(player);
        cleanupItems(player);

        lang.send(player, "service-cancelled");
        return true;
    }

    /**
     * Runs the same teardown as cancelService but sends no messages, for callers that have only a
     * UUID. An offline player's effects and items are left as they are.
     */
    public void forceCancelService(UUID uuid) {
        PlayerService service = activeServices.remove(uuid);
        if (service != null) {
            service.setState(ServiceState.CANCELLED);
            db.deleteService(uuid);
            expiryWarned.remove(uuid);
            recentBlocks.clear(uuid);
            Player player = plugin.getServer().getPlayer(uuid);
            if (player != null) {
                removeEffects(player);
                cleanupItems(player);
            }
        }
    }

    /**
     * Callers pass null for an offline player. The service and its stored data are removed either
     * way, and only an online player loses effects and items and is told.
     */
    public void expireService(UUID uuid, Player player) {
        PlayerService service = activeServices.remove(uuid);
        if (service == null) return;

        service.setState(ServiceState.EXPIRED);
        db.deleteService(uuid);
        expiryWarned.remove(uuid);
        recentBlocks.clear(uuid);

        if (player != null) {
            removeEffects(player);
            cleanupItems(player);
            lang.send(player, "service-expired");
        }
    }

    public void applyEffects(Player player, PlayerService service) {
        // Flight is granted only when the tier includes it and the fly-blocked check returns false
        // for this player.
        if (service.getTier().includesFly() && !flyBlocked.test(player.getUniqueId())) {
            player.setAllowFlight(true);
            player.setFlying(true);
        }

        if (service.getTier().includesHaste()) {
            int level = config.getHasteLevel();
            // Integer.MAX_VALUE duration keeps haste until removeEffects takes it off. The
            // amplifier is the configured level, and amplifiers count from 0, so 0 is Haste I;
            // particles are hidden and the icon is shown.
            player.addPotionEffect(new PotionEffect(
                    PotionEffectType.HASTE, Integer.MAX_VALUE, level, false, false, true));
        }

        // The hostile-target clearer runs on every apply, whatever the tier.
        hostileTargetClearer.accept(player);
    }

    /**
     * Revokes flight (outside creative and spectator) and haste. With
     * {@code softLanding}, a player who was flying gets slow falling.
     */
    public void removeEffects(Player player, boolean softLanding) {
        GameMode gm = player.getGameMode();
        // Creative and spectator modes keep their own flight, which revoking it here would take
        // away.
        if (gm != GameMode.CREATIVE && gm != GameMode.SPECTATOR) {
            boolean wasFlying = player.isFlying();
            player.setAllowFlight(false);
            player.setFlying(false);

            if (softLanding && wasFlying) {
                player.addPotionEffect(new PotionEffect(
                        PotionEffectType.SLOW_FALLING, 600, 0, false, false, true));
            }
        }

        // Haste is removed in every game mode, including haste from any other source.
        player.removePotionEffect(PotionEffectType.HASTE);
    }

    /**
     * This default, with soft landing, is the one that pause, cancel, force-cancel and expiry use.
     */
    public void removeEffects(Player player) {
        removeEffects(player, true);
    }

    /**
     * Deletes every stack that carries the dream key, menu item included, from storage, armor, off
     * hand, cursor, the player's own crafting grid and, if configured, the ender chest.
     */
    public void cleanupItems(Player player) {
        for (int i = 0; i < player.getInventory().getSize(); i++) {
            ItemStack item = player.getInventory().getItem(i);
            if (isDreamItem(item)) {
                player.getInventory().setItem(i, null);
            }
        }

        ItemStack[] armor = player.getInventory().getArmorContents();
        boolean armorChanged = false;
        for (int i = 0; i < armor.length; i++) {
            if (isDreamItem(armor[i])) {
                armor[i] = null;
                armorChanged = true;
            }
        }
        // Armor is written back in a single setArmorContents call, and only when a piece was
        // removed.
        if (armorChanged) {
            player.getInventory().setArmorContents(armor);
        }

        if (isDreamItem(player.getInventory().getItemInOffHand())) {
            player.getInventory().setItemInOffHand(null);
        }

        // The cursor holds a stack while the player drags it, so a dream block there would
        // otherwise survive outside any slot.
        if (isDreamItem(player.getItemOnCursor())) {
            player.setItemOnCursor(null);
        }

        // Only the 2x2 crafting grid is swept; arbitrary open containers are not.
        Inventory top = player.getOpenInventory().getTopInventory();
        // CRAFTING is the type of the top view when no container is open, that is, the player's
        // own 2x2 grid.
        if (top.getType() == InventoryType.CRAFTING) {
            for (int i = 0; i < top.getSize(); i++) {
                if (isDreamItem(top.getItem(i))) {
                    top.setItem(i, null);
                }
            }
        }

        // Dream items stored in the Ender Chest are removed only when enabled in the config.
        if (config.isCleanEnderChest()) {
            Inventory ec = player.getEnderChest();
            for (int i = 0; i < ec.getSize(); i++) {
                if (isDreamItem(ec.getItem(i))) {
                    ec.setItem(i, null);
                }
            }
        }
    }

    /**
     * Returns true when the player ends up holding a full dream stack of mat. Returns false when
     * the service is not ACTIVE, the tier lacks blocks, mat is not an item block or is excluded,
     * or the inventory is full.
     */
    public boolean giveDreamBlock(Player player, Material mat) {
        UUID uuid = player.getUniqueId();

        PlayerService service = activeServices.get(uuid);
        if (service == null || service.getState() != ServiceState.ACTIVE
                || !service.getTier().includesBlocks()) {
            return false;
        }

        if (mat == null || !mat.isBlock() || !mat.isItem() || BlockCategory.isExcluded(mat)) {
            return false;
        }

        // The amount is clamped to at least 1 so the stack is never empty; a block that stacks to
        // 64 gives 64.
        int max = Math.max(1, mat.getMaxStackSize());

        // Top up an existing dream stack of this material instead of adding a new one.
        for (ItemStack invItem : player.getInventory().getContents()) {
            if (invItem != null && invItem.getType() == mat && isDreamItem(invItem)) {
                int stackMax = Math.max(1, invItem.getMaxStackSize());
                if (invItem.getAmount() < stackMax) {
                    invItem.setAmount(stackMax);
                }
                // The material is recorded even when the existing stack was already full.
                recentBlocks.record(uuid, mat);
                return true;
            }
        }

        // A full inventory leaves the stack over, so nothing is given or recorded.
        if (!player.getInventory().addItem(buildDreamBlock(player, mat, max)).isEmpty()) return false;
        recentBlocks.record(uuid, mat);
        return true;
    }

    /**
     * Middle-click behaviour: make {@code mat} selectable from {@code targetSlot}
     * (a hotbar slot, 0-8) —
     * <ol>
     *   <li>If a dream-block stack of this material already exists in the main
     *       inventory, it is topped up; in the hotbar it is selected, otherwise it
     *       is swapped with the content of {@code targetSlot}.</li>
     *   <li>Otherwise {@code targetSlot} gets {@code mat} at full stack size. A
     *       non-dream item or the menu item there is first moved to the first free
     *       slot; if there is none, nothing happens.</li>
     * </ol>
     */
    public boolean pickDreamBlock(Player player, Material mat, int targetSlot) {
        UUID uuid = player.getUniqueId();

        PlayerService service = activeServices.get(uuid);
        if (service == null || service.getState() != ServiceState.ACTIVE
                || !service.getTier().includesBlocks()) {
            return false;
        }

        if (mat == null || mat.isAir() || !mat.isBlock() || !mat.isItem()
                || BlockCategory.isExcluded(mat)) {
            return false;
        }
        // Only hotbar indices 0 to 8 are accepted, since setHeldItemSlot selects among them.
        if (targetSlot < 0 || targetSlot > 8) return false;

        PlayerInventory inv = player.getInventory();
        int max = Math.max(1, mat.getMaxStackSize());

        // Already present somewhere -> select it or move it to the hotbar slot.
        for (int i = 0; i < 36; i++) {
            ItemStack existing = inv.getItem(i);
            if (existing != null && existing.getType() == mat && isDreamItem(existing)) {
                int stackMax = Math.max(1, existing.getMaxStackSize());
                if (existing.getAmount() < stackMax) {
                    existing.setAmount(stackMax);
                }
                // A stack already in the hotbar is simply selected; found at slot 3, slot 3 is
                // selected and targetSlot is left alone.
                if (i < 9) {
                    inv.setHeldItemSlot(i);
                } else {
                    // Found at slot 20 with target 2, the dream stack moves to slot 2 and slot 2's
                    // previous item moves to slot 20.
                    ItemStack occupant = inv.getItem(targetSlot);
                    inv.setItem(targetSlot, existing);
                    inv.setItem(i, occupant);  // may be null when the target slot was empty
                    inv.setHeldItemSlot(targetSlot);
                }
                recentBlocks.record(uuid, mat);
                return true;
            }
        }

        // Place the new stack in targetSlot, moving aside any item that must be kept.
        ItemStack occupant = inv.getItem(targetSlot);
        // A plain dream block in the target slot is overwritten, while any other item, or the menu
        // item, is first moved to the first empty slot.
        if (occupant != null && (!isDreamItem(occupant) || isMenuItem(occupant))) {
            int free = inv.firstEmpty();
            if (free == -1) return false; // no room to stage the occupant
            inv.setItem(free, occupant);
        }
        inv.setItem(targetSlot, buildDreamBlock(player, mat, max));
        inv.setHeldItemSlot(targetSlot);

        recentBlocks.record(uuid, mat);
        return true;
    }

    /**
     * Tags the stack with the dream key set to byte 1. isDreamItem only checks that the key
     * exists, not its value.
     */
    private ItemStack buildDreamBlock(Player player, Material mat, int amount) {
        ItemStack stack = new ItemStack(mat, amount);
        ItemMeta meta = stack.getItemMeta();
        meta.getPersistentDataContainer().set(dreamItemKey, PersistentDataType.BYTE, (byte) 1);
        // White, non-italic display name.
        meta.displayName(MiniMessage.miniMessage().deserialize("<white>" + BlockCategory.displayName(mat))
                .decoration(TextDecoration.ITALIC, false));
        stack.setItemMeta(meta);
        return stack;
    }

    /**
     * Counts emptied slots, not items, so a stack of 64 counts as 1. The menu item is left in
     * place.
     */
    public int clearDreamBlocks(Player player) {
        int removed = 0;
        PlayerInventory inv = player.getInventory();
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack item = inv.getItem(i);
            if (isDreamItem(item) && !isMenuItem(item)) {
                removed++;
                inv.setItem(i, null);
            }
        }
        return removed;
    }

    public PlayerService getService(UUID uuid) {
        return activeServices.get(uuid);
    }

    public boolean hasActiveService(UUID uuid) {
        return activeServices.containsKey(uuid);
    }

    public boolean isDreamItem(ItemStack item) {
        // An item without meta cannot carry the key, so checking hasItemMeta first avoids creating
        // meta just to look.
        if (item == null || !item.hasItemMeta()) return false;
        return item.getItemMeta().getPersistentDataContainer().has(dreamItemKey, PersistentDataType.BYTE);
    }

    public NamespacedKey getDreamItemKey() {
        return dreamItemKey;
    }

    /**
     * Gives at most one menu item. It is skipped for tiers without blocks, when the player turned
     * it off, or when one is already in the inventory; the service state is not checked, so a
     * paused service still qualifies.
     */
    public void giveMenuItem(Player player) {
        UUID uuid = player.getUniqueId();
        PlayerService service = activeServices.get(uuid);
        if (service == null || !service.getTier().includesBlocks()) return;

        boolean shouldGive = settingsHook.getSetting(uuid, "buildersdream.block-menu-item", true);
        if (!shouldGive) return;

        for (ItemStack item : player.getInventory().getContents()) {
            if (isMenuItem(item)) return;
        }

        ItemStack menuItem = new ItemStack(Material.NETHER_STAR);
        ItemMeta meta = menuItem.getItemMeta();
        // The menu item carries both keys, so isDreamItem and cleanupItems treat it as a dream
        // item and callers tell it apart with isMenuItem.
        meta.getPersistentDataContainer().set(dreamItemKey, PersistentDataType.BYTE, (byte) 1);
        meta.getPersistentDataContainer().set(menuItemKey, PersistentDataType.BYTE, (byte) 1);

        MiniMessage mm = MiniMessage.miniMessage();
        meta.displayName(mm.deserialize(lang.getRaw(player, "menu-item-name"))
                .decoration(TextDecoration.ITALIC, false));

        List<Component> lore = new ArrayList<>();
        // The regex \n matches a newline character, so each line of the lang entry becomes one
        // lore line.
        for (String line : lang.getRaw(player, "menu-item-lore").split("\\n")) {
            lore.add(mm.deserialize(line).decoration(TextDecoration.ITALIC, false));
        }
        meta.lore(lore);

        menuItem.setItemMeta(meta);
        // The leftovers from addItem are ignored, so a player with a full inventory gets no menu
        // item.
        player.getInventory().addItem(menuItem);
    }

    public boolean isMenuItem(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        return item.getItemMeta().getPersistentDataContainer().has(menuItemKey, PersistentDataType.BYTE);
    }

    public NamespacedKey getMenuItemKey() {
        return menuItemKey;
    }

    /**
     * Returns the live map rather than a copy, so changes made by callers are seen by tick and the
     * saves.
     */
    public Map<UUID, PlayerService> getActiveServices() {
        return activeServices;
    }

    public void saveServiceToDb(PlayerService service) {
        persist(service);
    }

    /**
     * Persists every active service with a remaining-time snapshot.
     */
    public void saveAllServices() {
        for (Map.Entry<UUID, PlayerService> entry : activeServices.entrySet()) {
            persist(entry.getValue());
        }
        plugin.getLogger().info("[ServiceManager] Saved " + activeServices.size() + " service(s) to database.");
    }

    /**
     * Persists the current remaining time of a service without mutating the live
     * instance.
     */
    private void persist(PlayerService service) {
        db.saveService(frozenSnapshot(service));
    }

    /**
     * The copy stores the effective remaining time in the duration slot and 0L as the last
     * argument, so a reload resumes from the time that was left.
     */
    private PlayerService frozenSnapshot(PlayerService service) {
        return new PlayerService(
                service.getPlayerUuid(),
                service.getTier(),
                service.getState(),
                service.getEffectiveRemainingMs(),
                service.getPausesUsed(),
                service.getStartedAt(),
                0L
        );
    }

    /**
     * Does the same as saveAllServices without the log line, so the five-minute timer does not
     * log.
     */
    private void autosaveAll() {
        for (PlayerService service : activeServices.values()) {
            persist(service);
        }
    }
}
