// Stand-in for Paper's org.bukkit.entity.Cow: a passive mob.
package org.bukkit.entity;

import org.bukkit.Location;

public class Cow extends Mob {
    public Cow(String name, Location location) { super(name, location); }
}
