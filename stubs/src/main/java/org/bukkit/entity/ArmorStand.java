// Stand-in for Paper's org.bukkit.entity.ArmorStand.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

/**
 * An interface in Paper.
 */
public class ArmorStand extends LivingEntity {
    public ArmorStand(String name, Location location) { super(name, UUID.randomUUID(), location); }
}
