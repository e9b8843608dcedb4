// Replacement for CombatLOG's API service: a player-vs-player hit puts both players in combat for a
// while and records each one's opponent.
package pt.henrique.combatlog.api;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class CombatLogApi implements Listener {

    private final long tagMillis;
    private final Map<UUID, Long> taggedUntil = new ConcurrentHashMap<>();
    private final Map<UUID, UUID> lastOpponent = new ConcurrentHashMap<>();

    public CombatLogApi(long tagMillis) {
        this.tagMillis = tagMillis;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onHit(EntityDamageByEntityEvent event) {
        Entity damager = event.getDamager();
        if (damager instanceof Projectile projectile && projectile.getShooter() instanceof Player shooter) {
            damager = shooter;
        }
        if (damager instanceof Player attacker && event.getEntity() instanceof Player victim && attacker != victim) {
            long until = System.currentTimeMillis() + tagMillis;
            taggedUntil.put(attacker.getUniqueId(), until);
            taggedUntil.put(victim.getUniqueId(), until);
            lastOpponent.put(attacker.getUniqueId(), victim.getUniqueId());
            lastOpponent.put(victim.getUniqueId(), attacker.getUniqueId());
        }
    }

    public boolean isInCombat(UUID player) {
        return System.currentTimeMillis() < taggedUntil.getOrDefault(player, 0L);
    }

    public UUID getLastOpponent(UUID player) { return lastOpponent.get(player); }
}
