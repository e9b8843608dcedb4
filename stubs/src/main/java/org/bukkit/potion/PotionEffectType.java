// Stand-in for Paper's org.bukkit.potion.PotionEffectType: the effects the plugin gives.
package org.bukkit.potion;

public final class PotionEffectType {

    public static final PotionEffectType HASTE = new PotionEffectType("HASTE");
    public static final PotionEffectType SLOW_FALLING = new PotionEffectType("SLOW_FALLING");

    private final String name;

    private PotionEffectType(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }
}
