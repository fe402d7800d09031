/* Stand-in for the Paper server API (stubs/, see README): vanilla's default border around 0,0. */
package org.bukkit;

public class WorldBorder {
    private static final double SIZE = 59_999_968;

    public boolean isInside(Location at) {
        return Math.abs(at.getX()) <= SIZE / 2 && Math.abs(at.getZ()) <= SIZE / 2;
    }
}
