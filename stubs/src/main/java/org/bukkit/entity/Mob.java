/* Stand-in for the Paper server API (stubs/, see README): a mob (the console's zombie or skeleton). */
package org.bukkit.entity;

import org.bukkit.Location;

public class Mob extends Entity {
    private Entity target;

    public Mob(Location location) { super(location); }

    public Entity getTarget() { return target; }

    public void setTarget(Entity target) { this.target = target; }
}
