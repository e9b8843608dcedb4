package pt.henrique.buildersdream.hook;

import java.lang.reflect.Method;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Soft-dependency hook into CombatLOG via its ServicesManager-registered API.
 *
 * <p>The {@code CombatLogApi} provider is looked up in Bukkit's ServicesManager.</p>
 *
 * <p>All calls use reflection on the retrieved instance so this file does not
 * import any CombatLOG classes directly.</p>
 */
public class CombatLogHook {

    private boolean available = false;
    private Object apiInstance;
    private Method isInCombatMethod;
    private Method getLastOpponentMethod;

    /**
     * Attempt to locate the CombatLOG API via Bukkit's ServicesManager.
     * Safe to call even when CombatLOG is not installed.
     */
    @SuppressWarnings("unchecked")
    public void init(Logger logger) {
        try {
            // Throws ClassNotFoundException when CombatLOG is not on the classpath. That case is
            // logged quietly below, and the hook stays unavailable.
            Class<?> apiClass = Class.forName("pt.henrique.combatlog.api.CombatLogApi");
            RegisteredServiceProvider<?> reg =
                    Bukkit.getServicesManager().getRegistration(apiClass);

            if (reg == null || reg.getProvider() == null) {
                this.available = false;
                logger.info("[Hook] CombatLOG API not registered in ServicesManager — combat fly management disabled.");
                return;
            }

            this.apiInstance       = reg.getProvider();
            // Both methods are resolved on the API class itself. If either is missing, getMethod
            // throws, the generic catch logs a warning, and available stays false.
            this.isInCombatMethod  = apiClass.getMethod("isInCombat",     UUID.class);
            this.getLastOpponentMethod = apiClass.getMethod("getLastOpponent", UUID.class);
            // Set only after the provider and both methods are in place, so the query guards never
            // see a half-initialised hook.
            this.available = true;
            logger.info("[Hook] CombatLOG API hooked successfully via ServicesManager.");

        } catch (ClassNotFoundException e) {
            logger.info("[Hook] CombatLOG not found — combat fly management disabled.");
        } catch (Exception e) {
            logger.log(Level.WARNING, "[Hook] Failed to hook CombatLOG API.", e);
        }
    }

    public boolean isAvailable() {
        return available;
    }

    // ---- Query methods — all safe to call even when not available ----

    /** Returns true if the player is currently flagged in combat. */
    public boolean isInCombat(UUID uuid) {
        if (!available || apiInstance == null || isInCombatMethod == null) return false;
        try {
            Object result = isInCombatMethod.invoke(apiInstance, uuid);
            // A null result, a non-Boolean result or any reflective failure all count as "not in
            // combat".
            return result instanceof Boolean b && b;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the UUID of the last opponent recorded for this player,
     * or {@code null} if none is recorded or the API is not available.
     */
    public UUID getLastOpponent(UUID uuid) {
        if (!available || apiInstance == null || getLastOpponentMethod == null) return null;
        try {
            Object result = getLastOpponentMethod.invoke(apiInstance, uuid);
            // Anything other than a UUID, including null, is reported as no opponent.
            return result instanceof UUID u ? u : null;
        } catch (Exception e) {
            return null;
        }
    }
}
