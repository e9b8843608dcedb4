/*
 * Defines the service tiers and the perks each grants: CREATIVE grants flying, haste and blocks,
 * while FLY_ONLY grants only flying. Each tier carries a lowercase config key, which fromConfigKey
 * maps back to the constant.
 */
package pt.henrique.buildersdream.model;

public enum ServiceTier {

    CREATIVE("creative", true, true, true),
    FLY_ONLY("fly-only", true, false, false);

    private final String configKey;
    private final boolean includesFly;
    private final boolean includesHaste;
    private final boolean includesBlocks;

    ServiceTier(String configKey, boolean includesFly, boolean includesHaste, boolean includesBlocks) {
        this.configKey = configKey;
        this.includesFly = includesFly;
        this.includesHaste = includesHaste;
        this.includesBlocks = includesBlocks;
    }

    public String getConfigKey() {
        return configKey;
    }

    public boolean includesFly() {
        return includesFly;
    }

    public boolean includesHaste() {
        return includesHaste;
    }

    public boolean includesBlocks() {
        return includesBlocks;
    }

    /**
     * Parse a ServiceTier from its config key (e.g., "creative", "fly-only").
     */
    public static ServiceTier fromConfigKey(String key) {
        // Matching ignores case, so "Creative" finds CREATIVE; an unknown key or null returns
        // null, because equalsIgnoreCase(null) is false.
        for (ServiceTier tier : values()) {
            if (tier.configKey.equalsIgnoreCase(key)) {
                return tier;
            }
        }
        return null;
    }
}
