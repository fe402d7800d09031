/* Stand-in for the Paper server API (stubs/, see README): a click on a slot of an open view. */
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends Event {
    private final InventoryView view;

    public InventoryClickEvent(InventoryView view) { this.view = view; }

    /** Das obere Inventar der Ansicht. */
    public Inventory getInventory() { return view.getTopInventory(); }
}
