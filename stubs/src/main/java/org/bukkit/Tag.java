// Stand-in for Paper's org.bukkit.Tag: the material tags the plugin reads.
package org.bukkit;

public interface Tag<T> {

    Tag<Material> CANDLE_CAKES = material -> material.name().endsWith("CANDLE_CAKE");

    boolean isTagged(T item);
}
