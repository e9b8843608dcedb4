/*
 * Holds a snapshot of the plugin's YAML settings as typed fields, and reads each one with a
 * default so a missing key never leaves a field unset. The constructor and reload share one path:
 * reload overwrites every field from the given configuration, so a caller can pass a freshly
 * reloaded FileConfiguration to refresh the values in place. The per-tier methods map a
 * ServiceTier to the matching creative or fly-only field, and the remaining getters return the
 * other fields unchanged.
 */
package pt.henrique.buildersdream.config;

import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;

import pt.henrique.buildersdream.model.ServiceTier;

public class ConfigManager {

    // Language
    private String language;
    private boolean debug;

    // Economy
    private String economyMode;
    /**
     * Provider names in the order they are tried. This is never empty after reload, because an
     * empty or missing list is replaced with the default order.
     */
    private List<String> economyPriority;

    // Services - Creative
    private boolean creativeEnabled;
    private double creativeCost;
    private int creativeDurationHours;
    private int creativeMaxPauses;
    private int creativeHasteLevel;

    // Services - Fly Only
    private boolean flyOnlyEnabled;
    private double flyOnlyCost;
    private int flyOnlyDurationHours;
    private int flyOnlyMaxPauses;

    // Combat
    private int combatCleanPeriodSeconds;
    private boolean cancelCombatFallDamage;
    private int combatTagSeconds;
    private boolean mobCombatDisablesFly;
    private boolean hostileMobsIgnoreBuilders;

    // Blocks
    private boolean suppressAllDrops;
    private boolean infiniteBlocks;
    private boolean pickBlockEnabled;

    // GUI
    private String pickerTitle;
    private String menuTitle;
    private int itemsPerPage;

    // Cleanup
    private boolean cleanEnderChest;

    // Storage
    private String databaseFile;

    public ConfigManager(FileConfiguration config) {
        // Delegates to reload, so creation and later refreshes apply the same keys and defaults.
        reload(config);
    }

    public void reload(FileConfiguration config) {
        this.language = config.getString("language", "pt_PT");
        this.debug = config.getBoolean("debug", false);

        this.economyMode = config.getString("economy.mode", "auto");
        this.economyPriority = config.getStringList("economy.priority");
        // getStringList yields an empty list when the key is absent, so both a missing key and an
        // explicitly empty list get MultiBank before Vault. List.of makes the replacement
        // unmodifiable.
        if (economyPriority.isEmpty()) {
            economyPriority = List.of("MultiBank", "Vault");
        }

        this.creativeEnabled = config.getBoolean("services.creative.enabled", true);
        this.creativeCost = config.getDouble("services.creative.cost", 50000);
        this.creativeDurationHours = config.getInt("services.creative.duration-hours", 3);
        this.creativeMaxPauses = config.getInt("services.creative.max-pauses", 3);
        this.creativeHasteLevel = config.getInt("services.creative.haste-level", 70);

        this.flyOnlyEnabled = config.getBoolean("services.fly-only.enabled", true);
        this.flyOnlyCost = config.getDouble("services.fly-only.cost", 15000);
        this.flyOnlyDurationHours = config.getInt("services.fly-only.duration-hours", 3);
        this.flyOnlyMaxPauses = config.getInt("services.fly-only.max-pauses", 3);

        this.combatCleanPeriodSeconds = config.getInt("combat.clean-period-seconds", 60);
        this.cancelCombatFallDamage = config.getBoolean("combat.cancel-combat-fall-damage", true);
        this.combatTagSeconds = config.getInt("combat.tag-seconds", 10);
        this.mobCombatDisablesFly = config.getBoolean("combat.mob-combat-disables-fly", false);
        this.hostileMobsIgnoreBuilders = config.getBoolean("combat.hostile-mobs-ignore-builders", true);

        this.suppressAllDrops = config.getBoolean("blocks.suppress-all-drops", true);
        this.infiniteBlocks = config.getBoolean("blocks.infinite-blocks", true);
        this.pickBlockEnabled = config.getBoolean("blocks.pick-block", true);

        this.pickerTitle = config.getString("gui.picker-title", "<dark_gray>✧ Builder's Blocks");
        this.menuTitle = config.getString("gui.menu-title", "<dark_gray>✧ Builder's Dream");
        this.itemsPerPage = config.getInt("gui.items-per-page", 45);
        // A value outside 1..45 is replaced with 45, not moved to the nearest bound: 0 becomes 45,
        // and so does 60.
        if (itemsPerPage < 1 || itemsPerPage > 45) itemsPerPage = 45;

        this.cleanEnderChest = config.getBoolean("cleanup.clean-ender-chest", true);
        // The stored value is the name exactly as configured; nothing here resolves it against a
        // folder.
        this.databaseFile = config.getString("storage.database", "buildersdream.db");
    }

    public boolean isTierEnabled(ServiceTier tier) {
        // The switch expression lists every ServiceTier constant with no default branch. Adding a
        // tier therefore means adding a case here and in each of the three switches below.
        return switch (tier) {
            case CREATIVE -> creativeEnabled;
            case FLY_ONLY -> flyOnlyEnabled;
        };
    }

    public double getTierCost(ServiceTier tier) {
        return switch (tier) {
            case CREATIVE -> creativeCost;
            case FLY_ONLY -> flyOnlyCost;
        };
    }

    public int getTierDurationHours(ServiceTier tier) {
        return switch (tier) {
            case CREATIVE -> creativeDurationHours;
            case FLY_ONLY -> flyOnlyDurationHours;
        };
    }

    public long getTierDurationMs(ServiceTier tier) {
        // The long literal makes the multiplication run in long arithmetic. The default 3 hours
        // gives 10,800,000 ms, whereas an int product would overflow once the hours passed 596.
        return getTierDurationHours(tier) * 3600000L;
    }

    public int getTierMaxPauses(ServiceTier tier) {
        return switch (tier) {
            case CREATIVE -> creativeMaxPauses;
            case FLY_ONLY -> flyOnlyMaxPauses;
        };
    }

    // Getters
    public String getLanguage() { return language; }
    public boolean isDebug() { return debug; }
    public String getEconomyMode() { return economyMode; }
    public List<String> getEconomyPriority() { return economyPriority; }
    /**
     * Returns the creative tier's haste-level setting; the fly-only tier has no such setting.
     */
    public int getHasteLevel() { return creativeHasteLevel; }
    public int getCombatCleanPeriodSeconds() { return combatCleanPeriodSeconds; }
    public boolean isCancelCombatFallDamage() { return cancelCombatFallDamage; }
    public int getCombatTagSeconds() { return combatTagSeconds; }
    public boolean isMobCombatDisablesFly() { return mobCombatDisablesFly; }
    public boolean isHostileMobsIgnoreBuilders() { return hostileMobsIgnoreBuilders; }
    public boolean isSuppressAllDrops() { return suppressAllDrops; }
    public boolean isInfiniteBlocks() { return infiniteBlocks; }
    public boolean isPickBlockEnabled() { return pickBlockEnabled; }
    public String getPickerTitle() { return pickerTitle; }
    public String getMenuTitle() { return menuTitle; }
    public int getItemsPerPage() { return itemsPerPage; }
    public boolean isCleanEnderChest() { return cleanEnderChest; }
    public String getDatabaseFile() { return databaseFile; }
}
