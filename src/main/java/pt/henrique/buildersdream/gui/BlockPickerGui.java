/*
 * Builds and opens a 27-slot menu of category shortcuts for one player. It links a picker holder
 * to the inventory and fills every slot with grey glass. Category icons then go in the top two
 * rows, and four control buttons go in the bottom row. Titles and labels come per player from
 * LangManager and are parsed as MiniMessage. The public slot constants are what the click listener
 * compares raw slots against, so moving a button means changing only its constant.
 */
package pt.henrique.buildersdream.gui;

import java.util.Arrays;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import pt.henrique.buildersdream.config.LangManager;
import pt.henrique.buildersdream.model.BlockCategory;

/**
 * Menu principal de blocos (27 slots): grelha de atalhos para as categorias,
 * mais a barra inferior de controlo (voltar / pesquisar / fechar / trash).
 */
public class BlockPickerGui {

    /**
     * One parser shared by every instance, used for titles, names and lore.
     */
    private static final MiniMessage MINI = MiniMessage.miniMessage();

    private final LangManager lang;

    /** Slot "Voltar" (primeiro slot da barra inferior). */
    public static final int BACK_SLOT = 18;
    /** Slot "Pesquisar" (barra inferior). */
    public static final int SEARCH_SLOT = 20;
    /** Slot "Fechar" (a meio da barra inferior). */
    public static final int CLOSE_SLOT = 22;
    /** Slot "Apagar item" / trash (barra inferior). */
    public static final int TRASH_SLOT = 24;

    public BlockPickerGui(LangManager lang) {
        this.lang = lang;
    }

    public void open(Player player) {
        BdGuiHolder holder = BdGuiHolder.picker();
        // 27 slots are three rows of nine: rows one and two hold categories and row three holds
        // the controls.
        Inventory inv = Bukkit.createInventory(holder, 27,
                MINI.deserialize(lang.getRaw(player, "gui-picker-title")));
        holder.setInventory(inv);

        // Preenche tudo com vidro decorativo
        ItemStack filler = createItem(Material.GRAY_STAINED_GLASS_PANE, " ");
        // The glass goes in first so that every slot not later taken by an icon or button still
        // shows the filler.
        for (int i = 0; i < 27; i++) {
            inv.setItem(i, filler);
        }

        // Linhas 1-2 (slots 0-17): ícones das categorias
        BlockCategory[] categories = BlockCategory.values();
        // Each icon sits at its category's ordinal. The listener relies on this when it maps a
        // slot below categories.length back to a category. Enum values past the eighteenth get no
        // icon.
        for (int i = 0; i < categories.length && i < 18; i++) {
            BlockCategory cat = categories[i];
            ItemStack icon = createItem(cat.getIcon(), lang.getRaw(player, cat.getLangKey()));
            inv.setItem(i, icon);
        }

        // Barra inferior (linha 3): Voltar / Pesquisar / Fechar / Trash
        inv.setItem(BACK_SLOT, createItem(Material.ARROW, lang.getRaw(player, "gui-back")));
        inv.setItem(SEARCH_SLOT, createItemWithLore(Material.SPYGLASS,
                lang.getRaw(player, "gui-search"), lang.getRaw(player, "gui-search-lore")));
        inv.setItem(CLOSE_SLOT, createItem(Material.BARRIER, lang.getRaw(player, "gui-close")));
        inv.setItem(TRASH_SLOT, createItemWithLore(Material.LAVA_BUCKET,
                lang.getRaw(player, "gui-trash"), lang.getRaw(player, "gui-trash-lore")));

        player.openInventory(inv);
    }

    private ItemStack createItem(Material material, String name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(MINI.deserialize(name));
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Lore text is split on either a literal backslash-n typed in the language file or a real
     * newline. For example, "Clica\naqui" gives two lore lines, each parsed on its own.
     */
    private ItemStack createItemWithLore(Material material, String name, String loreRaw) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(MINI.deserialize(name));
        List<Component> lore = Arrays.stream(loreRaw.split("\\\\n|\\n"))
                .map(MINI::deserialize)
                .toList();
        meta.lore(lore);
        item.setItemMeta(meta);
        return item;
    }
}
