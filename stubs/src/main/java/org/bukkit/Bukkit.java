/* Stand-in for the Paper server API (stubs/, see README): Bukkit's static methods, answered by the
 * one in-memory Server of this run. */
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {
    static Server server;

    private Bukkit() {}

    public static Server getServer() { return server; }

    public static PluginManager getPluginManager() { return server.plugins; }

    public static Collection<Player> getOnlinePlayers() {
        return server.known.values().stream().filter(Player::isOnline).toList();
    }

    /** Der genaue Name ohne Gross/Klein. */
    public static Player getPlayerExact(String name) {
        return getOfflinePlayerIfCached(name) instanceof Player p && p.isOnline() ? p : null;
    }

    /** Der genaue Name, sonst der erste Online-Spieler, dessen Name damit beginnt. */
    public static Player getPlayer(String name) {
        var lower = name.toLowerCase(Locale.ROOT);
        var exact = getPlayerExact(name);
        return exact != null ? exact : getOnlinePlayers().stream()
                .filter(p -> p.getName().toLowerCase(Locale.ROOT).startsWith(lower)).findFirst().orElse(null);
    }

    public static Player getPlayer(UUID id) {
        var p = server.known.get(id);
        return p != null && p.isOnline() ? p : null;
    }

    /** Jeder, der in diesem Lauf beigetreten ist, bleibt bekannt. */
    public static OfflinePlayer getOfflinePlayerIfCached(String name) {
        return server.known.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public static OfflinePlayer[] getOfflinePlayers() { return server.known.values().toArray(new OfflinePlayer[0]); }

    public static List<World> getWorlds() { return List.copyOf(server.worlds.values()); }

    public static World getWorld(String name) { return server.worlds.get(name); }

    public static int broadcastMessage(String message) {
        server.out.println("[broadcast] " + message);
        return getOnlinePlayers().size();
    }

    public static Inventory createInventory(InventoryHolder holder, int size, String title) {
        return new Inventory(holder, size, title);
    }
}
