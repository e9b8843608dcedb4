/*
 * Shows block materials matching a search query in a paged 54-slot inventory, with the first 45
 * slots holding results and the bottom row holding filler and navigation. The requested page is
 * clamped into range before the BdGuiHolder is created, and the holder stores the query, the
 * clamped page and the full result list. Each result item is tagged in its persistent data with a
 * byte of 1 under dreamItemKey.
 */
package pt.henrique.buildersdream.gui;

import java.util.List;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

import pt.henrique.buildersdream.config.LangManager;
import pt.henrique.buildersdream.model.BlockCategory;

/**
 * Creates the search results GUI with i18n support.
 * 45 items per page for 54-slot inventories.
 */
public class SearchGui {

    private static final MiniMessage MINI = MiniMessage.miniMessage();
    /**
     * 45 results per page fills the top five rows and leaves the last row for navigation.
     */
    private static final int PER_PAGE = 45;

    private final LangManager lang;
    private final NamespacedKey dreamItemKey;

    public SearchGui(LangManager lang, NamespacedKey dreamItemKey) {
        this.lang = lang;
        this.dreamItemKey = dreamItemKey;
    }

    /**
     * Opens the search GUI for a player with the given query and results.
     */
    public void open(Player player, String query, List<Material> results, int page) {
        // Integer division gives the last page index: 0 or 45 results give 0, 46 give 1; a page of
        // -1 or 9 is clamped into 0..maxPage.
        int maxPage = Math.max(0, (results.size() - 1) / PER_PAGE);
        page = Math.max(0, Math.min(page, maxPage));

        BdGuiHolder holder = BdGuiHolder.search(query, page, results);
        String title = lang.getRaw(player, "gui-search-title", "{query}", query);
        // The title appends a one-based counter, so page index 0 of two pages reads "(1/2)".
        Inventory inv = Bukkit.createInventory(holder, 54, MINI.deserialize(title + " <dark_gray>(" + (page + 1) + "/" + (maxPage + 1) + ")"));
        holder.setInventory(inv);

        ItemStack filler = createItem(Material.GRAY_STAINED_GLASS_PANE, " ");
        // Only the bottom row gets filler; result slots with no material stay empty.
        for (int i = 45; i < 54; i++) {
            inv.setItem(i, filler);
        }

        int start = page * PER_PAGE;
        int end = Math.min(start + PER_PAGE, results.size());
        // slot advances only when an item is placed, so skipped non-item materials leave no gaps,
        // though the page then shows fewer than 45 entries.
        int slot = 0;

        for (int i = start; i < end; i++) {
            Material mat = results.get(i);
            if (mat.isItem()) {
                try {
                    ItemStack item = new ItemStack(mat);
                    ItemMeta meta = item.getItemMeta();
                    // Every result stack is tagged with this key before it goes into the
                    // inventory.
                    meta.getPersistentDataContainer().set(dreamItemKey, PersistentDataType.BYTE, (byte) 1);
                    meta.displayName(MINI.deserialize("<white>" + BlockCategory.displayName(mat)));
                    item.setItemMeta(meta);
                    inv.setItem(slot++, item);
                } catch (IllegalArgumentException ignored) {
                }
            }
        }

        // Navigation
        if (page > 0) {
            // Previous appears only after the first page and next only before the last, while the
            // back door at 49 is always present.
            inv.setItem(45, createItem(Material.ARROW, lang.getRaw(player, "gui-prev-page")));
        }
        inv.setItem(49, createItem(Material.DARK_OAK_DOOR, lang.getRaw(player, "gui-back")));
        if (page < maxPage) {
            inv.setItem(53, createItem(Material.ARROW, lang.getRaw(player, "gui-next-page")));
        }

        player.openInventory(inv);
    }

    private ItemStack createItem(Material material, String name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(MINI.deserialize(name));
        item.setItemMeta(meta);
        return item;
    }
}
