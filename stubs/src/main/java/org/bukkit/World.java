/* Stand-in for the Paper server API (stubs/, see README): a world with its time, weather, height
 * range, border, mobs and dropped items. */
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;
    private final int minHeight, maxHeight;
    private long fullTime;
    private boolean storm, thundering;
    private final WorldBorder border = new WorldBorder();
    public final List<Entity> entities = new ArrayList<>();
    private final List<ItemStack> dropped = new ArrayList<>();

    World(String name, int minHeight, int maxHeight) {
        this.name = name;
        this.minHeight = minHeight;
        this.maxHeight = maxHeight;
    }

    public String getName() { return name; }
    public int getMinHeight() { return minHeight; }
    public int getMaxHeight() { return maxHeight; }
    public long getFullTime() { return fullTime; }
    public void setFullTime(long time) { fullTime = time; }
    public void setStorm(boolean on) { storm = on; }
    public void setThundering(boolean on) { thundering = on; }
    public WorldBorder getWorldBorder() { return border; }
    /**
     * Ignores the location and only records the stack, while Bukkit spawns an Item entity near it
     * and returns that entity.
     */
    public void dropItemNaturally(Location at, ItemStack item) { dropped.add(item); }

    public String state() {
        return name + ": time " + fullTime + ", storm " + storm + ", thunder " + thundering + ", dropped " + dropped;
    }
}
