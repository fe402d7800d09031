/* Stand-in for the Paper server API (stubs/, see README): items dragged onto an open view. */
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class InventoryDragEvent extends Event {
    private final InventoryView view;

    public InventoryDragEvent(InventoryView view) { this.view = view; }

    /** Das obere Inventar der Ansicht. */
    public Inventory getInventory() { return view.getTopInventory(); }
}
