/*
 * Builds the inventories that only show items (the offline /invsee view and both /equip views) and
 * keeps them read-only. Each view gets a Holder of its own, by which Guard knows it: while such a
 * view is the one open, every click and every drag is cancelled, also in the viewer's own inventory
 * below it, so that nothing is shift-clicked in. The live inventory of an online player has its
 * player as holder and stays editable. closeAll closes the views that are still open.
 */
package de.galvedor.staff;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/** Nur-lesen-Ansichten (Inventar offline, Ausruestung). */
final class ReadOnlyView {

    private ReadOnlyView() {}

    /** Kennzeichen einer nur-lesen-Ansicht. */
    private static final class Holder implements InventoryHolder {
        private Inventory inventory;

        @Override public Inventory getInventory() {
            return inventory;
        }
    }

    /** Neue leere Ansicht mit Groesse und Titel. */
    static Inventory create(int size, String title) {
        Holder holder = new Holder();
        holder.inventory = Bukkit.createInventory(holder, size, title);
        return holder.inventory;
    }

    /** Schliesst jede noch offene Ansicht. */
    static void closeAll() {
        for (Player p : Bukkit.getOnlinePlayers())
            if (p.getOpenInventory().getTopInventory().getHolder() instanceof Holder) p.closeInventory();
    }

    /** Bricht Klicks und Ziehen ab, solange eine Ansicht offen ist. */
    public static final class Guard implements Listener {
        @EventHandler public void onClick(InventoryClickEvent e) {
            if (e.getInventory().getHolder() instanceof Holder) e.setCancelled(true);
        }

        @EventHandler public void onDrag(InventoryDragEvent e) {
            if (e.getInventory().getHolder() instanceof Holder) e.setCancelled(true);
        }
    }
}
