package pt.henrique.buildersdream.listener;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;

import pt.henrique.buildersdream.config.LangManager;
import pt.henrique.buildersdream.gui.GuiListener;
import pt.henrique.buildersdream.manager.ServiceManager;

/**
 * Right-clicking with the menu item, in the air or on a block, opens the main menu instead of using
 * the item.
 */
public class MenuItemListener implements Listener {

    private final ServiceManager serviceManager;
    private final GuiListener    guiListener;
    private final LangManager    lang;

    public MenuItemListener(ServiceManager serviceManager, GuiListener guiListener, LangManager lang) {
        this.serviceManager = serviceManager;
        this.guiListener    = guiListener;
        this.lang           = lang;
    }

    // Not ignoreCancelled: a server fires right-clicks in the air already cancelled.
    @EventHandler(priority = EventPriority.HIGH)
    public void onUse(PlayerInteractEvent event) {
        Action action = event.getAction();
        if (action != Action.RIGHT_CLICK_AIR && action != Action.RIGHT_CLICK_BLOCK) return;
        if (!serviceManager.isMenuItem(event.getItem())) return;

        event.setCancelled(true);
        Player player = event.getPlayer();
        // Same permission as /builder, which opens the same menu.
        if (!player.hasPermission("buildersdream.use")) {
            lang.send(player, "no-permission");
            return;
        }
        guiListener.getMainMenuGui().open(player);
    }
}
