/* Stand-in for the Paper server API (stubs/, see README): a row of slots with its holder and title. */
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class Inventory {
    private final InventoryHolder holder;
    private final String title;
    final ItemStack[] items;
    /** Wie viele Slots addItem fuellt. */
    private final int storage;

    /**
     * No size check, while Bukkit.createInventory rejects chest sizes that are not a multiple of 9
     * from 9 to 54.
     */
    public Inventory(InventoryHolder holder, int size, String title) { this(holder, size, title, size); }

    Inventory(InventoryHolder holder, int size, String title, int storage) {
        this.holder = holder;
        this.title = title;
        this.items = new ItemStack[size];
        this.storage = storage;
    }

    public int getSize() { return items.length; }
    public InventoryHolder getHolder() { return holder; }
    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack item) { items[slot] = item; }
    public void clear() { java.util.Arrays.fill(items, null); }

    /** Erst passende Stapel auffuellen, dann freie Slots; zurueck kommt, was nicht passt. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        var left = new HashMap<Integer, ItemStack>();
        for (int i = 0; i < stacks.length; i++) {
            var type = stacks[i].getType();
            int amount = stacks[i].getAmount();
            for (int pass = 0; pass < 2; pass++) {
                for (int s = 0; s < storage && amount > 0; s++) {
                    if (pass == 1 && items[s] == null) items[s] = new ItemStack(type, 0);
                    // Stacks match by type alone, while Bukkit also requires equal item meta.
                    if (items[s] == null || items[s].getType() != type) continue;
                    int put = Math.min(amount, type.getMaxStackSize() - items[s].amount);
                    items[s].amount += put;
                    amount -= put;
                }
            }
            if (amount > 0) left.put(i, new ItemStack(type, amount));
        }
        return left;
    }

    @Override public String toString() {
        var shown = new LinkedHashMap<Integer, ItemStack>();
        for (int s = 0; s < items.length; s++) if (items[s] != null) shown.put(s, items[s]);
        return (title == null ? "" : "\"" + title + "\" ") + shown;
    }
}
