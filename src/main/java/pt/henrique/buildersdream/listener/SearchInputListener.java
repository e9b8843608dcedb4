package pt.henrique.buildersdream.listener;

import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

import pt.henrique.buildersdream.BuildersDream;
import pt.henrique.buildersdream.gui.GuiListener;

/**
 * After the picker's search button, the player's next chat line is the search query. It is kept out
 * of the public chat and handed to the GUI on the server thread.
 */
public class SearchInputListener implements Listener {

    private final BuildersDream plugin;
    private final GuiListener   guiListener;

    public SearchInputListener(BuildersDream plugin, GuiListener guiListener) {
        this.plugin      = plugin;
        this.guiListener = guiListener;
    }

    // LOWEST, so chat plugins that run later already see the line cancelled.
    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncChatEvent event) {
        Player player = event.getPlayer();
        if (!guiListener.isAwaitingSearch(player.getUniqueId())) return;

        event.setCancelled(true);
        String query = PlainTextComponentSerializer.plainText().serialize(event.message());
        // Chat arrives off the server thread; menus are opened on it.
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            if (player.isOnline()) {
                guiListener.handleSearchInput(player, query);
            }
        });
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        guiListener.cancelAwaitingSearch(event.getPlayer().getUniqueId());
    }
}
