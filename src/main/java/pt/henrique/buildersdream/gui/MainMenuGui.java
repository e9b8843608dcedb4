/*
 * Builds the player's 54-slot main menu and the 27-slot purchase confirmation inventory, each tied
 * to a BdGuiHolder that receives its inventory through setInventory right after creation. open
 * picks a layout from the player's service: with no service it shows a buy button for each tier
 * with its configured duration and price; a CREATIVE service gets status, block picker, pause or
 * resume, recent blocks while active and cancel; any other tier gets the fly layout. All text
 * comes from LangManager as MiniMessage strings, with placeholders passed as key/value pairs, and
 * lore is split into lines.
 */
package pt.henrique.buildersdream.gui;

import java.util.Arrays;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import pt.henrique.buildersdream.config.ConfigManager;
import pt.henrique.buildersdream.config.LangManager;
import pt.henrique.buildersdream.manager.RecentBlocksManager;
import pt.henrique.buildersdream.manager.ServiceManager;
import pt.henrique.buildersdream.model.BlockCategory;
import pt.henrique.buildersdream.model.PlayerService;
import pt.henrique.buildersdream.model.ServiceState;
import pt.henrique.buildersdream.model.ServiceTier;
import pt.henrique.buildersdream.util.Money;

/**
 * Main menu GUI with i18n support.
 * Shows different layouts based on the player's service:
 * - No service: purchase buttons
 * - Creative: status + blocks button + pause/resume + recent blocks (while active) + cancel
 * - Fly only: status + pause/resume + cancel
 */
public class MainMenuGui {

    /**
     * One shared MiniMessage parser turns every name, lore line and title into components.
     */
    private static final MiniMessage MINI = MiniMessage.miniMessage();

    private final ConfigManager config;
    private final LangManager lang;
    private final ServiceManager serviceManager;
    private final RecentBlocksManager recentBlocks;

    public MainMenuGui(ConfigManager config, LangManager lang,
                       ServiceManager serviceManager,
                       RecentBlocksManager recentBlocks) {
        this.config = config;
        this.lang = lang;
        this.serviceManager = serviceManager;
        this.recentBlocks = recentBlocks;
    }

    public void open(Player player) {
        BdGuiHolder holder = BdGuiHolder.main();
        // 54 slots is six rows of nine, and the title key is parsed as MiniMessage.
        Inventory inv = Bukkit.createInventory(holder, 54, MINI.deserialize(lang.getRaw(player, "gui-menu-title")));
        holder.setInventory(inv);

        PlayerService service = serviceManager.getService(player.getUniqueId());
        // A single filler pane is put in every slot first, so any slot a layout doesn't overwrite
        // shows gray glass.
        ItemStack filler = createItem(Material.GRAY_STAINED_GLASS_PANE, " ");

        for (int i = 0; i < 54; i++) {
            inv.setItem(i, filler);
        }

        // A null service means nothing has been bought, and any tier that is not CREATIVE falls
        // through to the fly layout.
        if (service == null) {
            buildNoPurchaseLayout(inv, player);
        } else if (service.getTier() == ServiceTier.CREATIVE) {
            buildCreativeLayout(inv, player, service);
        } else {
            buildFlyOnlyLayout(inv, player, service);
        }

        // Close button always at bottom center
        inv.setItem(49, createItem(Material.BARRIER, lang.getRaw(player, "gui-close")));
        // The close barrier at slot 49, the bottom row's centre, is set after the layout runs, so
        // it is present in all three layouts.
        player.openInventory(inv);
    }

    private void buildNoPurchaseLayout(Inventory inv, Player player) {
        // Creative buy button
        String creativeDuration = config.getTierDurationHours(ServiceTier.CREATIVE) + "h";
        String creativeCost = Money.format(config.getTierCost(ServiceTier.CREATIVE));
        inv.setItem(11, createItemWithLore(Material.DIAMOND_PICKAXE,
                lang.getRaw(player, "gui-creative-buy"),
                lang.getRaw(player, "gui-creative-buy-lore", "{duration}", creativeDuration, "{price}", creativeCost)));

        // Fly-only buy button
        String flyDuration = config.getTierDurationHours(ServiceTier.FLY_ONLY) + "h";
        String flyCost = Money.format(config.getTierCost(ServiceTier.FLY_ONLY));
        inv.setItem(15, createItemWithLore(Material.FEATHER,
                lang.getRaw(player, "gui-fly-buy"),
                lang.getRaw(player, "gui-fly-buy-lore", "{duration}", flyDuration, "{price}", flyCost)));
    }

    public void openConfirm(Player player, ServiceTier tier) {
        BdGuiHolder holder = BdGuiHolder.confirm(tier);
        // 27 slots is three rows; the holder records the chosen tier, so the confirm inventory
        // stays tied to the tier being bought.
        Inventory inv = Bukkit.createInventory(holder, 27, MINI.deserialize(lang.getRaw(player, "gui-confirm-title")));
        holder.setInventory(inv);
        ItemStack filler = createItem(Material.GRAY_STAINED_GLASS_PANE, " ");

        for (int i = 0; i < 27; i++) {
            inv.setItem(i, filler);
        }

        // Any tier other than CREATIVE is named and shown with a feather as fly-only, both here
        // and for the centre icon.
        String tierName = lang.getRaw(player, tier == ServiceTier.CREATIVE ? "tier-creative" : "tier-fly-only");
        String duration = config.getTierDurationHours(tier) + "h";
        String price = Money.format(config.getTierCost(tier));

        // Center info
        inv.setItem(13, createItemWithLore(
                tier == ServiceTier.CREATIVE ? Material.DIAMOND_PICKAXE : Material.FEATHER,
                "<white>" + tierName,
                lang.getRaw(player, "gui-confirm-info-lore", "{duration}", duration, "{price}", price)));

        // Yes button
        inv.setItem(11, createItemWithLore(Material.LIME_WOOL,
                lang.getRaw(player, "gui-confirm-yes"),
                lang.getRaw(player, "gui-confirm-yes-lore", "{tier}", tierName, "{price}", price)));

        // No button
        inv.setItem(15, createItemWithLore(Material.RED_WOOL,
                lang.getRaw(player, "gui-confirm-no"),
                lang.getRaw(player, "gui-confirm-no-lore")));

        player.openInventory(inv);
    }

    private void buildCreativeLayout(Inventory inv, Player player, PlayerService service) {
        // Remaining pauses shown on the pause button are computed as max minus used, for example 3
        // configured and 1 used gives 2.
        int maxPauses = config.getTierMaxPauses(service.getTier());
        String tierName = lang.getRaw(player, "tier-creative");
        // Any state other than ACTIVE is labelled as paused.
        String stateName = lang.getRaw(player, service.getState() == ServiceState.ACTIVE ? "state-active" : "state-paused");

        // Status at top
        inv.setItem(4, createItemWithLore(Material.BOOK,
                lang.getRaw(player, "gui-status"),
                lang.getRaw(player, "gui-status-lore",
                    "{tier}", tierName,
                    "{remaining}", service.getRemainingFormatted(),
                    "{pauses_used}", String.valueOf(service.getPausesUsed()),
                    "{pauses_max}", String.valueOf(maxPauses),
                    "{state}", stateName)));

        // Block picker button
        inv.setItem(11, createItemWithLore(Material.BRICKS,
                lang.getRaw(player, "gui-open-blocks"),
                lang.getRaw(player, "gui-open-blocks-lore")));

        // Pause/Resume
        if (service.getState() == ServiceState.ACTIVE) {
            // While active, slot 15 offers pausing; in every other state the same slot offers
            // resuming instead.
            inv.setItem(15, createItemWithLore(Material.CLOCK,
                    lang.getRaw(player, "gui-pause"),
                    lang.getRaw(player, "gui-pause-lore",
                        "{pauses}", String.valueOf(maxPauses - service.getPausesUsed()),
                        "{remaining}", service.getRemainingFormatted())));
        } else {
            inv.setItem(15, createItemWithLore(Material.LIME_DYE,
                    lang.getRaw(player, "gui-resume"),
                    lang.getRaw(player, "gui-resume-lore", "{remaining}", service.getRemainingFormatted())));
        }

        // Recent blocks row
        if (service.getState() == ServiceState.ACTIVE) {
            // Recent blocks only appear while active; if none could be placed, a map hint goes in
            // slot 22, the middle of the first recent row.
            if (!renderRecentBlocks(inv, player)) {
                inv.setItem(22, createItemWithLore(Material.MAP,
                        lang.getRaw(player, "gui-recent-empty"),
                        lang.getRaw(player, "gui-recent-empty-lore")));
            }
        }

        // Cancel service
        inv.setItem(48, createItemWithLore(Material.RED_DYE,
                lang.getRaw(player, "gui-cancel"),
                lang.getRaw(player, "gui-cancel-lore")));
    }

    private void buildFlyOnlyLayout(Inventory inv, Player player, PlayerService service) {
        // The fly layout reuses the same status lore but has no block picker and puts pause or
        // resume in the centre slot 13.
        int maxPauses = config.getTierMaxPauses(service.getTier());
        String tierName = lang.getRaw(player, "tier-fly-only");
        String stateName = lang.getRaw(player, service.getState() == ServiceState.ACTIVE ? "state-active" : "state-paused");

        // Status at top
        inv.setItem(4, createItemWithLore(Material.BOOK,
                lang.getRaw(player, "gui-status"),
                lang.getRaw(player, "gui-status-lore",
                    "{tier}", tierName,
                    "{remaining}", service.getRemainingFormatted(),
                    "{pauses_used}", String.valueOf(service.getPausesUsed()),
                    "{pauses_max}", String.valueOf(maxPauses),
                    "{state}", stateName)));

        // Pause/Resume
        if (service.getState() == ServiceState.ACTIVE) {
            inv.setItem(13, createItemWithLore(Material.CLOCK,
                    lang.getRaw(player, "gui-pause"),
                    lang.getRaw(player, "gui-pause-lore",
                        "{pauses}", String.valueOf(maxPauses - service.getPausesUsed()),
                        "{remaining}", service.getRemainingFormatted())));
        } else {
            inv.setItem(13, createItemWithLore(Material.LIME_DYE,
                    lang.getRaw(player, "gui-resume"),
                    lang.getRaw(player, "gui-resume-lore", "{remaining}", service.getRemainingFormatted())));
        }

        // Cancel service
        inv.setItem(48, createItemWithLore(Material.RED_DYE,
                lang.getRaw(player, "gui-cancel"),
                lang.getRaw(player, "gui-cancel-lore")));
    }

    /**
     * Ten slots form two rows of five, columns 2 to 6 of zero-based rows 2 and 3, so at most the
     * first ten recent materials are shown.
     */
    public static final int[] RECENT_SLOTS = {20, 21, 22, 23, 24, 29, 30, 31, 32, 33};

    /**
     * Returns true only if at least one recent block was actually placed in the inventory.
     */
    private boolean renderRecentBlocks(Inventory inv, Player player) {
        List<Material> recent = recentBlocks.getRecent(player.getUniqueId());
        boolean rendered = false;
        // Entry i always maps to RECENT_SLOTS[i], so a skipped material leaves its slot as filler
        // rather than shifting later entries up.
        for (int i = 0; i < RECENT_SLOTS.length && i < recent.size(); i++) {
            Material mat = recent.get(i);
            // Materials that are not items are skipped, and an IllegalArgumentException while
            // building the stack is swallowed, leaving that slot as filler.
            if (mat.isItem()) {
                try {
                    ItemStack item = new ItemStack(mat);
                    ItemMeta meta = item.getItemMeta();
                    // Italic is switched off explicitly so the block name and lore are not shown
                    // in the italic style custom item text otherwise gets.
                    meta.displayName(MINI.deserialize("<white>" + BlockCategory.displayName(mat))
                            .decoration(TextDecoration.ITALIC, false));
                    // The regex matches either a backslash followed by n, as written in language
                    // files, or a real newline, so "a\nb" becomes two lore lines.
                    var lore = Arrays.stream(lang.getRaw(player, "gui-recent-lore").split("\\\\n|\\n"))
                            .map(line -> MINI.deserialize(line).decoration(TextDecoration.ITALIC, false))
                            .toList();
                    meta.lore(lore);
                    item.setItemMeta(meta);
                    inv.setItem(RECENT_SLOTS[i], item);
                    rendered = true;
                } catch (IllegalArgumentException ignored) {}
            }
        }
        return rendered;
    }

    /**
     * Sets only the display name; unlike the recent-block items, no italic override is applied.
     */
    private ItemStack createItem(Material material, String name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(MINI.deserialize(name));
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createItemWithLore(Material material, String name, String loreRaw) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(MINI.deserialize(name));
        // Lore uses the same split on an escaped or real newline, with each line parsed separately
        // as MiniMessage.
        List<Component> lore = Arrays.stream(loreRaw.split("\\\\n|\\n"))
                .map(MINI::deserialize)
                .toList();
        meta.lore(lore);
        item.setItemMeta(meta);
        return item;
    }
}
