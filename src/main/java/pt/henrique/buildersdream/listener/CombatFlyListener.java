package pt.henrique.buildersdream.listener;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.scheduler.BukkitTask;

import pt.henrique.buildersdream.BuildersDream;
import pt.henrique.buildersdream.config.ConfigManager;
import pt.henrique.buildersdream.config.LangManager;
import pt.henrique.buildersdream.hook.CombatLogHook;
import pt.henrique.buildersdream.manager.ServiceManager;
import pt.henrique.buildersdream.model.PlayerService;
import pt.henrique.buildersdream.model.ServiceState;

/**
 * Disables player-service flight when combat starts, prevents fall damage,
 * and re-enables flight after a clean period once the player leaves combat.
 *
 * <p>CombatLOG is optional. When it is present, its combat state is polled
 * alongside the plugin's own tagging.</p>
 *
 * <p>The plugin includes a fallback combat tagging system based on hits
 * (melee or projectile) so fly can be disabled during combat without CombatLOG.</p>
 */
public class CombatFlyListener implements Listener {

    private final BuildersDream plugin;
    private final ServiceManager serviceManager;
    private final CombatLogHook combatHook;
    private final ConfigManager config;
    private final LangManager lang;

    /**
     * Presence means fly was turned off by combat, and it stays present through the clean period.
     * Only presence is checked in this class.
     */
    private final Map<UUID, Long> combatFlyDisabledAt   = new ConcurrentHashMap<>();
    /**
     * Fallback tag expiry in epoch milliseconds. A new hit overwrites it, extending the tag.
     */
    private final Map<UUID, Long> combatTagUntil       = new ConcurrentHashMap<>();
    private final Map<UUID, BukkitTask> cleanPeriodTasks = new ConcurrentHashMap<>();
    /**
     * Last state seen by evaluate. Absence means the player has not been evaluated yet.
     */
    private final Map<UUID, Boolean> lastCombatState    = new ConcurrentHashMap<>();

    private BukkitTask combatCheckTask;

    public CombatFlyListener(BuildersDream plugin, ServiceManager serviceManager,
                             CombatLogHook combatHook, ConfigManager config, LangManager lang) {
        this.plugin = plugin;
        this.serviceManager = serviceManager;
        this.combatHook = combatHook;
        this.config = config;
        this.lang = lang;
    }

    /**
     * The first run is also 10 ticks after scheduling.
     */
    public void startCombatCheckTask() {
        // A 10-tick (0.5 second) repeating task checks every active player's
        // combat state, catching both when combat starts and when it ends
        // (from CombatLOG or fallback tagging).
        combatCheckTask = plugin.getServer().getScheduler().runTaskTimer(
                plugin, this::checkCombatStates, 10L, 10L);
    }

    public void stopCombatCheckTask() {
        if (combatCheckTask != null) {
            combatCheckTask.cancel();
            combatCheckTask = null;
        }
        // Pending restores are dropped, so this listener will not give fly back after stopping.
        cleanPeriodTasks.values().forEach(BukkitTask::cancel);
        cleanPeriodTasks.clear();
    }

    /**
     * MONITOR with ignoreCancelled means only hits that actually went through are tagged. The
     * event itself is never changed.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onCombatHit(EntityDamageByEntityEvent event) {
        Entity victimEntity = event.getEntity();
        // Arrows and other projectiles tag their shooter. A non-entity shooter leaves the
        // projectile itself, which is not a LivingEntity and so never tags.
        Entity damagerSource = resolveDamagerEntity(event);

        if (victimEntity instanceof Player victim) {
            // The victim and the attacker are checked independently, so a hit between two fly
            // users tags both of them.
            if (isFlyServiceActive(victim)
                    && isCombatant(damagerSource)
                    && !damagerSource.equals(victim)
                    && shouldTag(damagerSource)) {
                enterCombat(victim);
            }
        }

        if (damagerSource instanceof Player attacker) {
            if (isFlyServiceActive(attacker)
                    && isCombatant(victimEntity)
                    && !victimEntity.equals(attacker)
                    && shouldTag(victimEntity)) {
                enterCombat(attacker);
            }
        }
    }

    /**
     * Gating logic for combat tagging.
     * <p>
     * Players are ALWAYS tagged (PvP combat always disables fly).
     * Other entities only tag when {@link ConfigManager#isMobCombatDisablesFly()}
     * is enabled.
     */
    private boolean shouldTag(Entity otherParty) {
        if (otherParty instanceof Player) {
            return true;
        }
        return config.isMobCombatDisablesFly();
    }

    private Entity resolveDamagerEntity(EntityDamageByEntityEvent event) {
        Entity damager = event.getDamager();

        if (damager instanceof Projectile projectile) {
            ProjectileSource shooter = projectile.getShooter();
            if (shooter instanceof Entity shooterEntity) {
                return shooterEntity;
            }
        }

        return damager;
    }

    private boolean isCombatant(Entity entity) {
        // ArmorStand is a LivingEntity, so it has to be excluded explicitly.
        return (entity instanceof Player || entity instanceof LivingEntity) && !(entity instanceof ArmorStand);
    }

    private boolean isFlyServiceActive(Player player) {
        PlayerService service = serviceManager.getService(player.getUniqueId());
        return service != null
                && service.getState() == ServiceState.ACTIVE
                && service.getTier().includesFly();
    }

    private void enterCombat(Player player) {
        // For example, 10 tag seconds gives until = now + 10000 ms.
        long until = System.currentTimeMillis() + config.getCombatTagSeconds() * 1000L;
        combatTagUntil.put(player.getUniqueId(), until);
        // Evaluated right away so fly drops on the hit rather than at the next poll.
        evaluate(player);
    }

    /**
     * Scheduled poll: for each online player with an active fly service,
     * re-evaluate whether the player is in combat and apply the fly
     * transition if the state changed.
     */
    private void checkCombatStates() {
        for (Map.Entry<UUID, PlayerService> entry : serviceManager.getActiveServices().entrySet()) {
            UUID uuid = entry.getKey();
            PlayerService service = entry.getValue();
            // Entries whose service is no longer active with fly are skipped. Their stored combat
            // state is left as it is.
            if (service.getState() != ServiceState.ACTIVE
                    || !service.getTier().includesFly()) {
                continue;
            }

            Player player = plugin.getServer().getPlayer(uuid);
            if (player == null || !player.isOnline()) {
                continue; // quit listener will handle cleanup
            }

            evaluate(player);
        }
    }

    /**
     * Re-evaluate combat state and apply the fly transition if it changed.
     * Called both from the repeating poll task and from event handlers.
     * Calling it when state hasn't changed is a no-op.
     */
    private void evaluate(Player player) {
        UUID uuid = player.getUniqueId();
        boolean currentlyInCombat = isInCombat(uuid);
        Boolean previousState = lastCombatState.get(uuid);

        if (previousState == null) {
            // First check: record the state; no combat-end transition is possible yet.
            lastCombatState.put(uuid, currentlyInCombat);
            if (currentlyInCombat) {
                // Already in combat when we first see them — still enforce the disable.
                onCombatStart(player);
            }
            return;
        }

        // Acts only on transitions. Staying in the same state does nothing beyond refreshing the
        // stored value.
        if (!previousState && currentlyInCombat) {
            onCombatStart(player);
        } else if (previousState && !currentlyInCombat) {
            onCombatEnd(player);
        }

        lastCombatState.put(uuid, currentlyInCombat);
    }

    private boolean isInCombat(UUID uuid) {
        // Either source is enough. CombatLOG is checked first, and the fallback tag covers the
        // case where it is absent or says no.
        if (combatHook.isInCombat(uuid)) {
            return true;
        }

        Long until = combatTagUntil.get(uuid);
        return until != null && System.currentTimeMillis() < until;
    }

    /**
     * Called when the player enters combat. Disables fly and cancels any
     * pending clean-period task (so fly doesn't restore mid-combat if the
     * player re-entered combat during the clean period).
     *
     * <p>Only sends the chat message if fly wasn't already disabled.</p>
     */
    private void onCombatStart(Player player) {
        UUID uuid = player.getUniqueId();

        // Re-entering combat during the clean period must cancel the pending restore, or fly would
        // come back mid-fight.
        BukkitTask existingTask = cleanPeriodTasks.remove(uuid);
        if (existingTask != null) {
            existingTask.cancel();
        }

        // The message is sent only once per disable cycle. Re-entering during the clean period
        // does not resend it.
        boolean wasDisabled = combatFlyDisabledAt.containsKey(uuid);

        player.setFlying(false);
        player.setAllowFlight(false);
        combatFlyDisabledAt.put(uuid, System.currentTimeMillis());

        if (!wasDisabled) {
            lang.send(player, "service-fly-disabled-combat");
        }
    }

    /**
     * Called when the player leaves combat. If we previously disabled fly
     * for them, schedule the fly restore after the clean period.
     */
    private void onCombatEnd(Player player) {
        UUID uuid = player.getUniqueId();

        // Only fly that combat itself turned off is restored.
        if (!combatFlyDisabledAt.containsKey(uuid)) {
            return;
        }

        int cleanSeconds = config.getCombatCleanPeriodSeconds();
        lang.send(player, "service-fly-cooldown", "{time}", String.valueOf(cleanSeconds));

        // The delay is in ticks: 5 clean seconds gives 100 ticks. The maps are cleared before the
        // online check, so the block lifts even if the player is gone.
        BukkitTask task = plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            cleanPeriodTasks.remove(uuid);
            combatFlyDisabledAt.remove(uuid);

            Player p = plugin.getServer().getPlayer(uuid);
            if (p != null && p.isOnline()) {
                var service = serviceManager.getService(uuid);
                // Rechecked because the service may have ended or changed tier during the delay.
                if (service != null && service.getState() == ServiceState.ACTIVE
                        && service.getTier().includesFly()) {
                    // allowFlight must come first, because Bukkit's setFlying(true) throws when
                    // flight is not allowed.
                    p.setAllowFlight(true);
                    p.setFlying(true);
                    lang.send(p, "service-fly-restored");
                }
            }
        }, cleanSeconds * 20L);

        cleanPeriodTasks.put(uuid, task);
    }

    /**
     * Runs at HIGHEST and skips events already cancelled.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onDamage(EntityDamageEvent event) {
        if (event.getCause() != EntityDamageEvent.DamageCause.FALL) {
            return;
        }

        if (event.getEntity() instanceof Player player) {
            // Gate by config — servers can opt out of fall damage protection
            if (!config.isCancelCombatFallDamage()) {
                return;
            }
            // Cancel fall damage while fly is disabled by combat (until the
            // clean period restores it or the player quits).
            if (combatFlyDisabledAt.containsKey(player.getUniqueId())) {
                event.setCancelled(true);
            }
        }
    }

    /**
     * True also for a tagged player whose fly was never disabled, for example because the first
     * evaluate has not run yet.
     */
    public boolean isFlyBlocked(UUID uuid) {
        // Blocked while in combat and during the clean period that follows.
        return combatFlyDisabledAt.containsKey(uuid) || isInCombat(uuid);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        cleanup(event.getPlayer().getUniqueId());
    }

    /**
     * Dropping lastCombatState makes the next evaluate a first check. Cancelling the task means
     * fly is not restored after the player leaves.
     */
    public void cleanup(UUID uuid) {
        combatFlyDisabledAt.remove(uuid);
        combatTagUntil.remove(uuid);
        lastCombatState.remove(uuid);
        BukkitTask task = cleanPeriodTasks.remove(uuid);
        if (task != null) {
            task.cancel();
        }
    }
}
