/* Stand-in for the Paper server API (stubs/, see README): the materials the jobs use, with their
 * stack sizes and whether they are items. */
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR(64, true), STONE(64, true), DIRT(64, true), TORCH(64, true), BREAD(64, true), DIAMOND(64, true),
    DIAMOND_SWORD(1, true), DIAMOND_HELMET(1, true), DIAMOND_CHESTPLATE(1, true), DIAMOND_LEGGINGS(1, true),
    DIAMOND_BOOTS(1, true), SHIELD(1, true), ENDER_PEARL(16, true), WATER(64, false);

    private final int maxStackSize;
    private final boolean item;

    Material(int maxStackSize, boolean item) {
        this.maxStackSize = maxStackSize;
        this.item = item;
    }

    public int getMaxStackSize() { return maxStackSize; }

    public boolean isItem() { return item; }

    public boolean isAir() { return this == AIR; }

    /** "diamond_sword", "DIAMOND_SWORD" or "minecraft:diamond_sword", sonst null. */
    public static Material matchMaterial(String name) {
        var upper = name.toUpperCase(Locale.ROOT);
        try {
            return valueOf(upper.startsWith("MINECRAFT:") ? upper.substring(10) : upper);
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }
}
