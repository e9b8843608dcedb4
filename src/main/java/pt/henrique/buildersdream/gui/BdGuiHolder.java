/*
 * Marks an inventory as one of the plugin's menus and carries the state that later clicks on it
 * need. Each static factory builds the holder for one menu type and fills only the fields that
 * type uses, leaving the others null or at page 0. The menu that opens the inventory creates it
 * with the holder and must then call setInventory. Until that call, getInventory returns null.
 */
package pt.henrique.buildersdream.gui;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

import pt.henrique.buildersdream.model.BlockCategory;
import pt.henrique.buildersdream.model.ServiceTier;

/**
 * InventoryHolder customizado que identifica os menus de um jogador.
 * <p>
 * Os listeners recorrem a {@code instanceof BdGuiHolder} (e ao respetivo
 * {@link Type}) para decidir se um clique deve ser tratado pelo plugin,
 * garantindo que NADA interfere com inventários normais (baús, menu de pausa,
 * etc.).
 */
public class BdGuiHolder implements InventoryHolder {

    /**
     * The click and drag handlers choose their logic from this value, so each new menu needs its
     * own constant and branch.
     */
    public enum Type { MAIN, PICKER, CATEGORY, SEARCH, CONFIRM }

    private final Type type;
    private final BlockCategory category;
    /**
     * Zero-based page. Category menus store the page after clamping, so the arrows step from the
     * page actually shown.
     */
    private final int page;
    private final String query;
    /**
     * The search results are kept so that paging rebuilds the menu from this same list without
     * searching again.
     */
    private final List<Material> results;
    private final ServiceTier tier;
    private Inventory inventory;

    private BdGuiHolder(Type type, BlockCategory category, int page, String query,
                        List<Material> results,
                        ServiceTier tier) {
        this.type = type;
        this.category = category;
        this.page = page;
        this.query = query;
        this.results = results;
        this.tier = tier;
    }

    public static BdGuiHolder main() {
        return new BdGuiHolder(Type.MAIN, null, 0, null, null, null);
    }

    public static BdGuiHolder picker() {
        return new BdGuiHolder(Type.PICKER, null, 0, null, null, null);
    }

    public static BdGuiHolder category(BlockCategory category, int page) {
        return new BdGuiHolder(Type.CATEGORY, category, page, null, null, null);
    }

    public static BdGuiHolder search(String query, int page, List<Material> results) {
        return new BdGuiHolder(Type.SEARCH, null, page, query, results, null);
    }

    public static BdGuiHolder confirm(ServiceTier tier) {
        return new BdGuiHolder(Type.CONFIRM, null, 0, null, null, tier);
    }

    public Type getType() { return type; }

    public BlockCategory getCategory() { return category; }

    public int getPage() { return page; }

    public String getQuery() { return query; }

    public List<Material> getResults() { return results; }

    public ServiceTier getTier() { return tier; }

    /**
     * Package-private and called right after Bukkit.createInventory. The holder has to exist
     * before the inventory, so the two can't be linked in the constructor.
     */
    void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
