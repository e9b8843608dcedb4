// Stand-in for Paper's org.bukkit.entity.Mob: a creature that can hold a target.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public class Mob extends LivingEntity {

    private LivingEntity target;

    public Mob(String name, Location location) {
        super(name, UUID.randomUUID(), location);
    }

    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity target) { this.target = target; }
}
