/* Stand-in for the Paper server API (stubs/, see README): a position in a world, unchanging here. */
package org.bukkit;

import java.util.Locale;

/**
 * Fields never change here, unlike Bukkit's Location, which has setters such as setX.
 */
public class Location {
    private final World world;
    private final double x, y, z;
    private final float yaw, pitch;

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }

    @Override public String toString() {
        return String.format(Locale.ROOT, "%.1f %.1f %.1f in %s", x, y, z, world.getName());
    }
}
