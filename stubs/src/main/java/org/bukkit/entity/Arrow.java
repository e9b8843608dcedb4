// Stand-in for Paper's org.bukkit.entity.Arrow: a projectile with its shooter.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.projectiles.ProjectileSource;

public class Arrow extends Entity implements Projectile {

    private final ProjectileSource shooter;

    /**
     * Shooter is fixed here; Paper's Projectile also has setShooter.
     */
    public Arrow(ProjectileSource shooter, Entity from) {
        super("arrow", UUID.randomUUID(), from.getLocation());
        this.shooter = shooter;
    }

    @Override
    public ProjectileSource getShooter() { return shooter; }
}
