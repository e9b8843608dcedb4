/*
 * Restores or ends a player's service when they join and saves it when they quit. On join, a
 * player with no service goes through cleanupItems, an expired service is ended through
 * expireService, and an ACTIVE one gets its resume time marked. Two ticks later it then gets its
 * effects, the menu item and a message with the remaining time. On quit, an ACTIVE service has its
 * remaining time snapshotted and saved, and effects are removed whenever any service exists.
 */
package pt.henrique.buildersdream.listener;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

import pt.henrique.buildersdream.BuildersDream;
import pt.henrique.buildersdream.config.LangManager;
import pt.henrique.buildersdream.manager.ServiceManager;
import pt.henrique.buildersdream.model.PlayerService;
import pt.henrique.buildersdream.model.ServiceState;

public class ServiceLifecycleListener implements Listener {

    private final BuildersDream  plugin;
    private final ServiceManager serviceManager;
    private final LangManager    lang;

    public ServiceLifecycleListener(BuildersDream plugin, ServiceManager serviceManager,
                                    LangManager lang) {
        this.plugin         = plugin;
        this.serviceManager = serviceManager;
        this.lang           = lang;
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        PlayerService service = serviceManager.getService(player.getUniqueId());
        if (service == null) {
            // cleanupItems only runs for players with no service record.
            serviceManager.cleanupItems(player);
            return;
        }

        // Expiry is tested before the state, so an expired service ends even while it is marked
        // ACTIVE.
        if (service.isExpired()) {
            serviceManager.expireService(player.getUniqueId(), player);
            return;
        }

        if (service.getState() == ServiceState.ACTIVE) {
            // Inicia o rastreio de tempo online para este serviço
            service.setLastResumedAt(System.currentTimeMillis());

            // The 2-tick delay is about 0.1 s at 20 ticks per second, and the online check covers
            // a player leaving in that gap. The service object is the one captured at join.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (player.isOnline()) {
                    serviceManager.applyEffects(player, service);
                    serviceManager.giveMenuItem(player);
                    lang.send(player, "service-resumed",
                            "{remaining}", service.getRemainingFormatted());
                }
            }, 2L);
        }
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        PlayerService service = serviceManager.getService(player.getUniqueId());
        if (service == null) return;

        if (service.getState() == ServiceState.ACTIVE) {
            // Faz snapshot do tempo restante
            service.snapshotRemaining();
            serviceManager.saveServiceToDb(service);
        }
        // Effects are removed for a service in any state, not only ACTIVE.
        serviceManager.removeEffects(player);
    }
}
