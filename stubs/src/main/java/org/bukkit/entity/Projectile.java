/* Stand-in for the Paper server API (stubs/, see README): an arrow and who shot it. */
package org.bukkit.entity;

import org.bukkit.Location;

public class Projectile extends Entity {
    private final Object shooter;

    public Projectile(Location location, Object shooter) {
        super(location);
        this.shooter = shooter;
    }

    public Object getShooter() { return shooter; }
}
