/* Stand-in for the Paper server API (stubs/, see README): an entity at a location. */
package org.bukkit.entity;

import java.util.List;
import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
    Location location;

    public Entity(Location location) { this.location = location; }

    public Location getLocation() { return location; }

    public World getWorld() { return location.getWorld(); }

    /** Die Wesen der Welt im Quader um dieses. */
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        return getWorld().entities.stream().filter(e -> e != this
                && Math.abs(e.location.getX() - location.getX()) <= x
                && Math.abs(e.location.getY() - location.getY()) <= y
                && Math.abs(e.location.getZ() - location.getZ()) <= z).toList();
    }
}
