/*
 * Stops hostile mobs (Enemy) from targeting players whose service is ACTIVE, but only while the
 * config flag is on. onTarget cancels each new target choice, and clearHostileTargets drops a
 * target that nearby mobs already hold, since cancelling new choices does not undo an existing
 * one. Both read the same flag, so turning it off disables both.
 */
package pt.henrique.buildersdream.listener;

import org.bukkit.entity.Enemy;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;

import pt.henrique.buildersdream.config.ConfigManager;
import pt.henrique.buildersdream.manager.ServiceManager;
import pt.henrique.buildersdream.model.PlayerService;
import pt.henrique.buildersdream.model.ServiceState;

public class MobTargetListener implements Listener {

    /**
     * Half-size of the search box on each axis, so getNearbyEntities scans a 64-block cube centred
     * on the player.
     */
    private static final double CLEAR_TARGET_RADIUS = 32;

    private final ServiceManager serviceManager;
    private final ConfigManager  config;

    public MobTargetListener(ServiceManager serviceManager, ConfigManager config) {
        this.serviceManager = serviceManager;
        this.config         = config;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onTarget(EntityTargetLivingEntityEvent event) {
        if (!config.isHostileMobsIgnoreBuilders()) return;

        if (!(event.getTarget() instanceof Player player)) return;
        if (!(event.getEntity() instanceof Enemy)) return;
        if (!hasActiveService(player)) return;

        event.setCancelled(true);
    }

    public void clearHostileTargets(Player player) {
        if (!config.isHostileMobsIgnoreBuilders()) return;

        for (Entity entity : player.getNearbyEntities(CLEAR_TARGET_RADIUS,
                CLEAR_TARGET_RADIUS, CLEAR_TARGET_RADIUS)) {
            // Mob gives access to getTarget and setTarget, Enemy limits this to hostile kinds, and
            // the equality test leaves mobs that are aiming at other entities alone.
            if (entity instanceof Mob mob && entity instanceof Enemy
                    && player.equals(mob.getTarget())) {
                mob.setTarget(null);
            }
        }
    }

    private boolean hasActiveService(Player player) {
        PlayerService svc = serviceManager.getService(player.getUniqueId());
        // Services in any state other than ACTIVE don't protect the player.
        return svc != null && svc.getState() == ServiceState.ACTIVE;
    }
}
