package pt.henrique.buildersdream.gui;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

import pt.henrique.buildersdream.BuildersDream;
import pt.henrique.buildersdream.config.ConfigManager;
import pt.henrique.buildersdream.config.LangManager;
import pt.henrique.buildersdream.manager.RecentBlocksManager;
import pt.henrique.buildersdream.manager.ServiceManager;
import pt.henrique.buildersdream.model.BlockCategory;
import pt.henrique.buildersdream.model.PlayerService;
import pt.henrique.buildersdream.model.ServiceState;
import pt.henrique.buildersdream.model.ServiceTier;

/**
 * Coração da interação com os menus:
 * <ul>
 *   <li>{@code InventoryClickEvent}: cancela cliques no inventário de topo dos
 *       menus e trata-os com a lógica própria de cada menu.</li>
 *   <li>Drag no topo é cancelado (sem duplicação de itens).</li>
 *   <li>No menu de blocos, Shift+Clique num bloco-sonho do inventário do
 *       jogador apaga-o; drop (Q) de blocos-sonho é cancelado.</li>
 *   <li>Ao fechar, qualquer bloco de desejo que reste no cursor é devolvido.</li>
 *   <li>É verificado o holder {@link BdGuiHolder}: inventários normais (baús,
 *       pausa...) nunca são tocados.</li>
 * </ul>
 */
public class GuiListener implements Listener {

    private final BuildersDream plugin;
    private final ServiceManager serviceManager;
    private final LangManager lang;

    private final MainMenuGui mainMenuGui;
    private final BlockPickerGui blockPickerGui;
    private final CategoryGui categoryGui;
    private final SearchGui searchGui;

    private final NamespacedKey dreamItemKey;

    /** Jogadores que acabaram de clicar na lupa e estão a digitar a pesquisa no chat. */
    private final Set<UUID> awaitingSearch = ConcurrentHashMap.newKeySet();

    public GuiListener(BuildersDream plugin, ServiceManager serviceManager, ConfigManager config,
                       LangManager lang, RecentBlocksManager recentBlocks) {
        this.plugin = plugin;
        this.serviceManager = serviceManager;
        this.lang = lang;
        this.dreamItemKey = new NamespacedKey(plugin, "dream_item");

        this.mainMenuGui = new MainMenuGui(config, lang, serviceManager, recentBlocks);
        this.blockPickerGui = new BlockPickerGui(lang);
        this.categoryGui = new CategoryGui(config, lang, dreamItemKey);
        this.searchGui = new SearchGui(lang, dreamItemKey);
    }

    // ------------------------------------------------------------------
    // Acesso aos GUIs
    // ------------------------------------------------------------------

    public MainMenuGui getMainMenuGui() {
        return mainMenuGui;
    }

    public BlockPickerGui getBlockPickerGui() {
        return blockPickerGui;
    }

    public CategoryGui getCategoryGui() {
        return categoryGui;
    }

    public SearchGui getSearchGui() {
        return searchGui;
    }

    // ------------------------------------------------------------------
    // InventoryClickEvent
    // ------------------------------------------------------------------

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        if (!(event.getView().getTopInventory().getHolder() instanceof BdGuiHolder holder)) {
            return; // inventário normal — não tocamos
        }

        Inventory clicked = event.getClickedInventory();
        boolean clickedTop = clicked != null && clicked.equals(event.getView().getTopInventory());

        // No menu principal cancelamos tudo (barra de ações, sem itens reais).
        if (holder.getType() == BdGuiHolder.Type.MAIN) {
            event.setCancelled(true);
            if (clickedTop) {
                handleMainMenuClick(player, event.getRawSlot());
            }
            return;
        }

        // Menus de navegação: cancela qualquer interação.
        if (holder.getType() == BdGuiHolder.Type.CONFIRM) {
            event.setCancelled(true);
            if (clickedTop) {
                handleConfirmClick(player, holder, event.getRawSlot());
            }
            return;
        }
        if (holder.getType() == BdGuiHolder.Type.CATEGORY) {
            event.setCancelled(true);
            if (clickedTop) {
                handleCategoryClick(player, holder, event.getRawSlot());
            }
            return;
        }
        if (holder.getType() == BdGuiHolder.Type.SEARCH) {
            event.setCancelled(true);
            if (clickedTop) {
                handleSearchClick(player, holder, event.getRawSlot());
            }
            return;
        }

        // Menu de blocos (Type.PICKER)
        handlePickerClick(event, player, clickedTop);
    }

    // ------------------------------------------------------------------
    // InventoryDragEvent
    // ------------------------------------------------------------------

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        if (!(event.getView().getTopInventory().getHolder() instanceof BdGuiHolder holder)) {
            return;
        }

        int topSize = event.getView().getTopInventory().getSize();
        boolean touchesTop = event.getRawSlots().stream().anyMatch(s -> s < topSize);

        // Nos restantes menus cancela qualquer arrastamento no topo.
        if (holder.getType() != BdGuiHolder.Type.PICKER) {
            if (touchesTop) {
                event.setCancelled(true);
            }
            return;
        }

        if (!touchesTop) {
            // Arrastou só nos slots do jogador: permitido.
            return;
        }

        // Arrastou para o topo (o menu): cancelado — evita depositar o bloco na grelha/slot reservado.
        // Excepção: largar o bloco só no Trash (lava) faz o bloco desaparecer, tal como o clique.
        boolean onlyTrash = event.getRawSlots().stream().allMatch(s -> s == BlockPickerGui.TRASH_SLOT);
        event.setCancelled(true);

        if (onlyTrash && isDreamItem(event.getOldCursor()) && !serviceManager.isMenuItem(event.getOldCursor())) {
            // Limpa o cursor na tick seguinte (depois do evento).
            plugin.getServer().getScheduler().runTask(plugin, () -> player.setItemOnCursor(null));
            lang.send(player, "item-deleted");
        }
    }

    // ------------------------------------------------------------------
    // InventoryCloseEvent — devolve itens em cursor
    // ------------------------------------------------------------------

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        if (!(event.getView().getTopInventory().getHolder() instanceof BdGuiHolder)) {
            return;
        }
        if (!(event.getPlayer() instanceof Player player)) {
            return;
        }

        ItemStack cursor = player.getItemOnCursor();
        if (isDreamItem(cursor)) {
            player.setItemOnCursor(null);
            player.getInventory().addItem(cursor);
        }
    }

    // ------------------------------------------------------------------
    // Cliques no topo do menu principal
    // ------------------------------------------------------------------

    /**
     * Processa um clique no menu principal: compra (sem serviço), recolha de
     * um bloco recente (com serviço ativo), ou uma das ações (pausar / cancelar / fechar).
     */
    private void handleMainMenuClick(Player player, int slot) {
        PlayerService service = serviceManager.getService(player.getUniqueId());

        // ---- Sem serviço: 11 = Creative, 15 = Fly Only, 49 = Fechar ----
        if (service == null) {
            switch (slot) {
                case 11 ->
                        openGuiNextTick(player, () -> mainMenuGui.openConfirm(player, ServiceTier.CREATIVE));
                case 15 ->
                        openGuiNextTick(player, () -> mainMenuGui.openConfirm(player, ServiceTier.FLY_ONLY));
                case 49 -> player.closeInventory();
                default -> { /* barra de ações — sem ação */ }
            }
            return;
        }

        // ---- Com serviço -------------------------------------------------------
        if (service.getTier() == ServiceTier.CREATIVE) {
            // Clique num bloco recente (só com o serviço ATIVO): entrega o bloco direto para o inventário.
            if (service.getState() == ServiceState.ACTIVE && isRecentSlot(slot)) {
                giveFromSlot(player, slot);
                return;
            }
            switch (slot) {
                case 11 -> openGuiNextTick(player, () -> blockPickerGui.open(player));
                case 15 -> {
                    player.closeInventory();
                    if (service.getState() == ServiceState.ACTIVE) {
                        serviceManager.pauseService(player);
                    } else {
                        serviceManager.resumeService(player);
                    }
                }
                case 48 -> {
                    player.closeInventory();
                    serviceManager.cancelService(player);
                }
                case 49 -> player.closeInventory();
                default -> { /* blocos recentes com serviço em pausa/espera — clique morto */ }
            }
        } else {
            switch (slot) {
                case 13 -> {
                    player.closeInventory();
                    if (service.getState() == ServiceState.ACTIVE) {
                        serviceManager.pauseService(player);
                    } else {
                        serviceManager.resumeService(player);
                    }
                }
                case 48 -> {
                    player.closeInventory();
                    serviceManager.cancelService(player);
                }
                case 49 -> player.closeInventory();
                default -> { /* resto da grelha Fly Only — sem ação */ }
            }
        }
    }

    /** O slot (do menu principal) é um dos nossos botões de bloco recente? */
    private boolean isRecentSlot(int slot) {
        for (int s : MainMenuGui.RECENT_SLOTS) {
            if (s == slot) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------
    // Cliques no menu de confirmação de compra
    // ------------------------------------------------------------------

    /** 11 = confirmar compra; 15 = voltar ao menu principal. */
    private void handleConfirmClick(Player player, BdGuiHolder holder, int slot) {
        switch (slot) {
            case 11 -> {
                player.closeInventory();
                if (holder.getTier() != null) {
                    serviceManager.purchaseService(player, holder.getTier());
                }
            }
            case 15 -> openGuiNextTick(player, () -> mainMenuGui.open(player));
            default -> { /* barra do menu de confirmação — sem ação */ }
        }
    }

    /**
     * Dá o bloco do slot clicado para o inventário do jogador.
     * Usado pelos blocos recentes do menu principal e pelos menus de categoria e pesquisa.
     */
    private void giveFromSlot(Player player, int slot) {
        ItemStack item = player.getOpenInventory().getTopInventory().getItem(slot);
        if (item == null || item.getType() == Material.AIR
                || item.getType() == Material.GRAY_STAINED_GLASS_PANE) {
            return;
        }
        if (!serviceManager.giveDreamBlock(player, item.getType())) {
            lang.send(player, player.getInventory().firstEmpty() == -1 ? "pick-inventory-full" : "service-not-active");
        }
    }

    // ------------------------------------------------------------------
    // Cliques no menu de blocos
    // ------------------------------------------------------------------

    private void handlePickerClick(InventoryClickEvent event, Player player, boolean clickedTop) {
        // Cliques na PARTE DE BAIXO (inventário do jogador): cascata de cancels / moves.
        if (!clickedTop) {
            if (event.getClickedInventory() == null) {
                event.setCancelled(true);
                return;
            }
            if (event.isShiftClick()) {
                // Shift+Clique nunca move; um bloco-sonho clicado é apagado.
                event.setCancelled(true);
                ItemStack current = event.getCurrentItem();
                if (isDreamItem(current) && !serviceManager.isMenuItem(current)) {
                    event.setCurrentItem(null);
                    lang.send(player, "item-deleted");
                }
                return;
            }
            if (event.getClick() == ClickType.DROP || event.getClick() == ClickType.CONTROL_DROP) {
                // Bloco-sonho: proibido de largar no chão.
                if (isDreamItem(event.getCurrentItem())) {
                    event.setCancelled(true);
                    lang.send(player, "item-cannot-drop");
                }
                return;
            }
            return;
        }

        // Cliques no TOPO (o menu): cascata de cancels + lógica própria.
        event.setCancelled(true);

        int slot = event.getRawSlot();
        BlockCategory[] categories = BlockCategory.values();

        // TRASH (slot 24): apaga o bloco-sonho do cursor; shift+clique apaga todos.
        if (slot == BlockPickerGui.TRASH_SLOT) {
            handleTrashClick(event, player);
            return;
        }

        // Pesquisar (20) — inicia a pesquisa no chat (só com o serviço ATIVO).
        if (slot == BlockPickerGui.SEARCH_SLOT) {
            startSearch(player);
            return;
        }

        // Fechar (22) — apenas fecha.
        if (slot == BlockPickerGui.CLOSE_SLOT) {
            player.closeInventory();
            return;
        }

        // Voltar (18) — regressa ao menu principal dos serviços.
        if (slot == BlockPickerGui.BACK_SLOT) {
            if (isDreamItem(event.getCursor())) {
                return; // não mudar de inventário enquanto houver um bloco em cursor
            }
            openGuiNextTick(player, () -> mainMenuGui.open(player));
            return;
        }

        // Atalho de categoria (um slot por categoria, a partir do slot 0)
        if (slot >= 0 && slot < categories.length) {
            if (isDreamItem(event.getCursor())) {
                return; // bloqueia se tiver um bloco em cursor (evita perdê-lo ao trocar de menu)
            }
            BlockCategory selected = categories[slot];
            openGuiNextTick(player, () -> categoryGui.open(player, selected, 0));
        }
        // Outros slots do topo: bloqueados, sem ação.
    }

    /** Lava (24): clique com bloco-sonho no cursor = apaga-o; shift+clique = limpa todos os blocos-sonho. */
    private void handleTrashClick(InventoryClickEvent event, Player player) {
        if (event.isShiftClick()) {
            int removed = serviceManager.clearDreamBlocks(player);
            if (removed > 0) {
                lang.send(player, "items-deleted-all", "{count}", String.valueOf(removed));
            }
            return;
        }

        ItemStack cursor = event.getCursor();
        if (isDreamItem(cursor) && !serviceManager.isMenuItem(cursor)) {
            player.setItemOnCursor(null);
            lang.send(player, "item-deleted");
        }
    }

    // ------------------------------------------------------------------
    // Cliques nos menus de navegação (categoria / pesquisa)
    // ------------------------------------------------------------------

    /** Menu de categoria: [0–44] blocos · [45] página ant · [49] Voltar · [53] página seg. */
    private void handleCategoryClick(Player player, BdGuiHolder holder, int slot) {
        BlockCategory category = holder.getCategory();
        int page = holder.getPage();

        if (slot >= 0 && slot < 45) {
            giveFromSlot(player, slot);
        } else if (slot == 45 && page > 0) {
            openGuiNextTick(player, () -> categoryGui.open(player, category, page - 1));
        } else if (slot == 49) {
            openGuiNextTick(player, () -> blockPickerGui.open(player));
        } else if (slot == 53) {
            openGuiNextTick(player, () -> categoryGui.open(player, category, page + 1));
        }
    }

    /** Menu de pesquisa: [0–44] blocos · [45] página ant · [49] Voltar · [53] página seg. */
    private void handleSearchClick(Player player, BdGuiHolder holder, int slot) {
        int page = holder.getPage();
        List<Material> results = holder.getResults();
        String query = holder.getQuery();

        if (slot >= 0 && slot < 45) {
            giveFromSlot(player, slot);
        } else if (slot == 45 && page > 0) {
            openGuiNextTick(player, () -> searchGui.open(player, query, results, page - 1));
        } else if (slot == 49) {
            openGuiNextTick(player, () -> blockPickerGui.open(player));
        } else if (slot == 53) {
            openGuiNextTick(player, () -> searchGui.open(player, query, results, page + 1));
        }
    }

    // ------------------------------------------------------------------
    // Pesquisa (clique na lupa → digitação no chat)
    // ------------------------------------------------------------------

    /**
     * Inicia a pesquisa: fecha o menu e pede o nome do bloco no chat.
     * Só funciona com o serviço ATIVO.
     */
    public void startSearch(Player player) {
        PlayerService service = serviceManager.getService(player.getUniqueId());
        if (service == null || !service.getTier().includesBlocks()
                || service.getState() != ServiceState.ACTIVE) {
            lang.send(player, "service-not-active");
            return;
        }
        awaitingSearch.add(player.getUniqueId());
        player.closeInventory();
        lang.send(player, "search-prompt");
    }

    /** True se este jogador está à espera de escrever um termo de pesquisa. */
    public boolean isAwaitingSearch(UUID uuid) {
        return awaitingSearch.contains(uuid);
    }

    /** Cancela a espera da pesquisa. */
    public void cancelAwaitingSearch(UUID uuid) {
        awaitingSearch.remove(uuid);
    }

    /**
     * Recebe o termo escrito no chat e abre o menu de resultados.
     */
    public void handleSearchInput(Player player, String raw) {
        awaitingSearch.remove(player.getUniqueId());
        String query = raw == null ? "" : raw.trim();

        // cancelar (termo vazio ou a palavra "cancel")
        if (query.isEmpty() || query.equalsIgnoreCase("cancel")) {
            lang.send(player, "search-cancelled");
            return;
        }

        openSearchResults(player, query);
    }

    /**
     * Abre os resultados de pesquisa para {@code query}; o termo é limpo de
     * tags MiniMessage antes de ser usado.
     */
    public void openSearchResults(Player player, String query) {
        PlayerService service = serviceManager.getService(player.getUniqueId());
        if (service == null || !service.getTier().includesBlocks()
                || service.getState() != ServiceState.ACTIVE) {
            lang.send(player, "service-not-active");
            return;
        }

        String safe = sanitizeQuery(query);
        List<Material> results = BlockCategory.search(safe);
        if (results.isEmpty()) {
            lang.send(player, "search-no-results", "{query}", safe);
            return; // menu NÃO abre
        }
        searchGui.open(player, safe, results, 0);
    }

    /** Limpa o termo digitado: tira tags MiniMessage e limita o tamanho (título). */
    private static String sanitizeQuery(String q) {
        String s = q.replace("<", "").replace(">", "").trim();
        return s.length() > 30 ? s.substring(0, 30) : s;
    }

    // ------------------------------------------------------------------
    // Utilitários
    // ------------------------------------------------------------------

    /**
     * Abre um menu no próximo tick do servidor, se o jogador ainda estiver online.
     */
    private void openGuiNextTick(Player player, Runnable open) {
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            if (player.isOnline()) {
                open.run();
            }
        });
    }

    private boolean isDreamItem(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return false;
        }
        return item.getItemMeta().getPersistentDataContainer()
                .has(dreamItemKey, PersistentDataType.BYTE);
    }
}
