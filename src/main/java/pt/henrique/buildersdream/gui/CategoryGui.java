/*
 * Opens a 54-slot, paged view of one category's blocks. The requested page is first clamped to the
 * range that exists, and the holder records the clamped page for later arrow clicks. Blocks are
 * packed from slot 0, and each one is tagged in its persistent data container so the listener can
 * recognise dream items. The bottom row gets filler glass, the back button, and arrows only where
 * a neighbouring page exists.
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

import pt.henrique.buildersdream.config.ConfigManager;
import pt.henrique.buildersdream.config.LangManager;
import pt.henrique.buildersdream.model.BlockCategory;

/**
 * Menu paginado de uma categoria: slots de blocos (linhas 1-5) + barra de
 * navegação "página ant. / Voltar / página seg.".
 * Cada bloco mostrado ganha a tag PDC de "dream item".
 */
public class CategoryGui {

    private static final MiniMessage MINI = MiniMessage.miniMessage();

    private final ConfigManager config;
    private final LangManager lang;
    /**
     * Each block item gets a BYTE value of 1 under this key. The listener's check looks only for
     * the key's presence, so both classes must use the same key.
     */
    private final NamespacedKey dreamItemKey;

    public CategoryGui(ConfigManager config, LangManager lang,
                       NamespacedKey dreamItemKey) {
        this.config = config;
        this.lang = lang;
        this.dreamItemKey = dreamItemKey;
    }

    /**
     * Abre a página {@code page} (base 0) da categoria.
     */
    public void open(Player player, BlockCategory category, int page) {
        List<Material> blocks = category.getBlocks();
        int perPage = config.getItemsPerPage();
        // For example, 100 blocks at 45 per page gives (99)/45 = 2, so there are pages 0 to 2,
        // shown as 3. An empty list gives (-1)/45, which is 0 in Java integer division. A perPage
        // of 0 would throw ArithmeticException here.
        int maxPage = Math.max(0, (blocks.size() - 1) / perPage);
        // Clamping keeps out-of-range requests valid: page 5 with maxPage 2 becomes 2, and -1
        // becomes 0. The next-page handler sends page+1 without checking, so this clamp is what
        // bounds it.
        page = Math.max(0, Math.min(page, maxPage));

        String title = lang.getRaw(player, category.getLangKey());
        BdGuiHolder holder = BdGuiHolder.category(category, page);
        Inventory inv = Bukkit.createInventory(holder, 54,
                MINI.deserialize(title + " <dark_gray>(" + (page + 1) + "/" + (maxPage + 1) + ")"));
        holder.setInventory(inv);

        // Fundo da barra de navegação (linha 6, slots 45-53)
        ItemStack filler = createItem(Material.GRAY_STAINED_GLASS_PANE, " ");
        for (int i = 45; i < 54; i++) {
            inv.setItem(i, filler);
        }

        // Preenche os slots de blocos com a página atual
        int start = page * perPage;
        // On the last page of the example, start is 90 and end is min(135, 100) = 100, so five
        // blocks are shown.
        int end = Math.min(start + perPage, blocks.size());
        // The slot counter is kept apart from the list index, so skipped materials leave no gaps
        // in the grid.
        int slot = 0;
        for (int i = start; i < end; i++) {
            Material mat = blocks.get(i);
            if (!mat.isItem()) {
                continue;
            }
            // Any material whose ItemStack construction throws IllegalArgumentException is
            // skipped, and its slot goes to the next block.
            try {
                ItemStack item = new ItemStack(mat);
                ItemMeta meta = item.getItemMeta();
                meta.getPersistentDataContainer().set(dreamItemKey, PersistentDataType.BYTE, (byte) 1);
                meta.displayName(MINI.deserialize("<white>" + BlockCategory.displayName(mat)));
                item.setItemMeta(meta);
                inv.setItem(slot++, item);
            } catch (IllegalArgumentException ignored) {
                // alguns materiais não têm forma de item — ignorar
            }
        }

        // Navegação (linha 6): setas de página + botão Voltar central
        if (page > 0) {
            inv.setItem(45, createItem(Material.ARROW, lang.getRaw(player, "gui-prev-page")));
        }
        inv.setItem(49, createItem(Material.DARK_OAK_DOOR, lang.getRaw(player, "gui-back")));
        // Without this check, slot 53 keeps its glass on the last page, so no next arrow is
        // offered there.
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
