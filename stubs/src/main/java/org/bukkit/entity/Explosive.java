/* Stand-in for the Paper server API (stubs/, see README): primed TNT. */
package org.bukkit.entity;

import org.bukkit.Location;

public class Explosive extends Entity {
    public Explosive(Location location) { super(location); }
}
