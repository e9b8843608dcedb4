package pt.henrique.buildersdream.hook;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Soft-dependency hook into PlayerSettings commons API.
 * Registers a category for our per-player settings.
 * All methods degrade gracefully when PlayerSettings is not installed.
 *
 * <p>The {@code PlayerSettingsApi} provider is looked up in Bukkit's
 * ServicesManager and accessed via reflection.</p>
 */
public class PlayerSettingsHook {

    private boolean available = false;
    private Object apiInstance;

    // Language access (cached from getLanguage)
    private Method getLanguageMethod;

    // Config queries (cached from getString/getBoolean)
    private Method getBooleanMethod;
    private Method getStringMethod;

    // Registration methods
    private Method registerCategoryMethod;
    private Method registerToggleMethod;
    private Method registerEnumMethod;
    private Method unregisterAllMethod;

    /**
     * Only the getLanguage lookup is required for the hook to become available. The preference
     * methods are resolved separately and may stay null.
     */
    @SuppressWarnings("unchecked")
    public void init(Logger logger) {
        try {
            Class<?> apiClass = Class.forName("pt.henrique.playersettings.api.PlayerSettingsApi");
            RegisteredServiceProvider<?> reg =
                    Bukkit.getServicesManager().getRegistration(apiClass);

            if (reg == null || reg.getProvider() == null) {
                this.available = false;
                logger.info("[Hook] PlayerSettings API not registered in ServicesManager.");
                return;
            }
            this.apiInstance = reg.getProvider();

            // getLanguage is looked up on the provider's runtime class
            this.getLanguageMethod = apiInstance.getClass()
                    .getMethod("getLanguage", UUID.class);

            // Reached only when getLanguage was found. If it is missing, NoSuchMethodException
            // falls to the generic catch and the hook stays unavailable.
            this.available = true;
            logger.info("[Hook] PlayerSettings API hooked successfully via ServicesManager.");

            // Preference methods are optional; missing ones leave the defaults in use
            try {
                // The lookups run in order. If one is missing, the methods resolved before it stay
                // assigned and the later ones stay null. Each caller below checks the field it
                // uses.
                this.registerCategoryMethod = apiClass.getMethod("registerCategory",
                        String.class, Material.class, int.class);
                this.registerToggleMethod = apiClass.getMethod("registerToggle",
                        String.class, String.class, boolean.class, Material.class, int.class);
                this.registerEnumMethod = apiClass.getMethod("registerEnum",
                        String.class, String.class, String.class, List.class, Material.class, int.class);
                this.unregisterAllMethod = apiClass.getMethod("unregisterAll", String.class);
                this.getBooleanMethod = apiClass.getMethod("getBoolean",
                        UUID.class, String.class, boolean.class);
                this.getStringMethod = apiClass.getMethod("getString",
                        UUID.class, String.class, String.class);
                logger.info("[Hook] PlayerSettings preferences API available.");
            } catch (NoSuchMethodException e) {
                logger.info("[Hook] PlayerSettings preferences API not available — using defaults.");
            }

        } catch (ClassNotFoundException e) {
            logger.info("[Hook] PlayerSettings not found — using default language for all players.");
        } catch (Exception e) {
            logger.log(Level.WARNING, "[Hook] Failed to hook PlayerSettings API.", e);
        }
    }

    public boolean isAvailable() {
        return available;
    }

    /**
     * Returns the player's language code (e.g., "en", "pt") or null if not available.
     */
    public String getLanguage(UUID uuid) {
        if (!available || apiInstance == null || getLanguageMethod == null) return null;
        try {
            Object result = getLanguageMethod.invoke(apiInstance, uuid);
            // Any non-null result is turned into a string via toString. Null passes through as
            // null.
            return result != null ? result.toString() : null;
        } catch (Exception e) {
            return null;
        }
    }

    // ---- Preference registration ----

    /**
     * Registers our category and its settings in PlayerSettings.
     * Does nothing when the preferences API is not available.
     */
    public void registerSettings() {
        // Only the category method is checked here. Any failure part-way is swallowed, and
        // registrations made before it stay in place.
        if (!available || registerCategoryMethod == null) return;
        try {
            // The same category id is passed to unregisterAll in unregisterSettings. The trailing
            // ints are passed through as given.
            registerCategoryMethod.invoke(apiInstance, "buildersdream",
                    Material.GOLDEN_PICKAXE, 40);
            // The default "actionbar" is one of the listed options.
            registerEnumMethod.invoke(apiInstance, "buildersdream",
                    "timer-display", "actionbar",
                    List.of("actionbar", "bossbar", "none"),
                    Material.CLOCK, 1);
            registerToggleMethod.invoke(apiInstance, "buildersdream",
                    "expiry-warning", true, Material.BELL, 2);
            registerToggleMethod.invoke(apiInstance, "buildersdream",
                    "block-place-sound", true, Material.NOTE_BLOCK, 3);
            registerToggleMethod.invoke(apiInstance, "buildersdream",
                    "block-menu-item", true, Material.NETHER_STAR, 4);
            registerToggleMethod.invoke(apiInstance, "buildersdream",
                    "chat-shortcut", true, Material.OAK_SIGN, 5);
        } catch (Exception ignored) {}
    }

    /**
     * Unregisters all our categories from PlayerSettings.
     */
    public void unregisterSettings() {
        if (!available || unregisterAllMethod == null) return;
        try {
            // Removes everything registered under the "buildersdream" category. Failures are
            // ignored.
            unregisterAllMethod.invoke(apiInstance, "buildersdream");
        } catch (Exception ignored) {}
    }

    /**
     * Returns the player's setting value for the given full key.
     * Falls back to defaultValue if PlayerSettings is not installed.
     */
    public boolean getSetting(UUID uuid, String fullKey, boolean defaultValue) {
        if (!available || getBooleanMethod == null) return defaultValue;
        try {
            // A null or non-Boolean result fails the cast or the unboxing, which is caught, and
            // the default is returned.
            return (Boolean) getBooleanMethod.invoke(apiInstance, uuid, fullKey, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Returns the player's string setting value for the given full key.
     * Falls back to defaultValue if PlayerSettings is not installed.
     */
    public String getStringSetting(UUID uuid, String fullKey, String defaultValue) {
        if (!available || getStringMethod == null) return defaultValue;
        try {
            // A non-String result is caught and gives the default. A null result is returned as
            // null, not replaced by the default.
            return (String) getStringMethod.invoke(apiInstance, uuid, fullKey, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
