/*
 * Changes pick-block for survival and adventure players whose service is ACTIVE and whose tier
 * includes blocks. Picking a block they don't already carry makes ServiceManager.pickDreamBlock
 * give a dream block of that material into the event's target slot. Excluded categories and a full
 * inventory only send an action-bar message.
 */
package pt.henrique.buildersdream.listener;

import io.papermc.paper.event.player.PlayerPickBlockEvent;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

import pt.henrique.buildersdream.config.ConfigManager;
import pt.henrique.buildersdream.config.LangManager;
import pt.henrique.buildersdream.manager.ServiceManager;
import pt.henrique.buildersdream.model.BlockCategory;
import pt.henrique.buildersdream.model.PlayerService;
import pt.henrique.buildersdream.model.ServiceState;

public class PickBlockListener implements Listener {

    private final ServiceManager serviceManager;
    private final ConfigManager  config;
    private final LangManager    lang;

    public PickBlockListener(ServiceManager serviceManager, ConfigManager config, LangManager lang) {
        this.serviceManager = serviceManager;
        this.config         = config;
        this.lang           = lang;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPickBlock(PlayerPickBlockEvent event) {
        if (!config.isPickBlockEnabled()) return;
        // A source slot of -1 means no matching stack is already in the inventory; otherwise
        // vanilla moves the existing stack and the event is left untouched.
        if (event.getSourceSlot() != -1) return;

        Player     player = event.getPlayer();
        GameMode   gm     = player.getGameMode();
        if (gm == GameMode.CREATIVE || gm == GameMode.SPECTATOR) return;

        PlayerService service = serviceManager.getService(player.getUniqueId());
        if (service == null || service.getState() != ServiceState.ACTIVE) return;
        if (!service.getTier().includesBlocks()) return;

        // getPlacementMaterial gives the item form of the block, so a wall variant maps to the
        // placeable item; air and materials without an item or block form are left to vanilla.
        Material mat = event.getBlock().getBlockData().getPlacementMaterial();
        if (mat.isAir() || !mat.isBlock() || !mat.isItem()) return;

        if (BlockCategory.isExcluded(mat)) {
            lang.sendActionBar(player, "pick-block-unavailable");
            return;
        }

        // Cancelling stops vanilla pick from also acting; it stays cancelled even when
        // pickDreamBlock reports failure.
        event.setCancelled(true);
        if (!serviceManager.pickDreamBlock(player, mat, event.getTargetSlot())) {
            lang.sendActionBar(player, "pick-inventory-full");
        }
    }
}
