// Stand-in for Paper's org.bukkit.entity.Zombie: a hostile mob.
package org.bukkit.entity;

import org.bukkit.Location;

public class Zombie extends Mob implements Enemy {
    public Zombie(String name, Location location) { super(name, location); }
}
