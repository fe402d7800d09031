/* Stand-in for the Paper server API (stubs/, see README): 41 slots, 36 for items (0-8 the hotbar,
 * 0 in the main hand), then boots, leggings, chestplate, helmet and off hand. */
package org.bukkit.inventory;

public class PlayerInventory extends Inventory {
    public PlayerInventory(InventoryHolder holder) { super(holder, 41, null, 36); }

    public ItemStack getBoots() { return items[36]; }
    public ItemStack getLeggings() { return items[37]; }
    public ItemStack getChestplate() { return items[38]; }
    public ItemStack getHelmet() { return items[39]; }
    public ItemStack getItemInOffHand() { return items[40]; }
    public ItemStack getItemInMainHand() { return items[0]; }
}
