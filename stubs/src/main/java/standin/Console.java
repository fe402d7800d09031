/* Stand-in for the Paper server (stubs/, see README): its console. Starts the in-memory server in a
 * folder, has the core stand-in enable the add-ons named, then runs one line at a time until "stop"
 * or the end of input: commands, as a player too, and the server's own verbs (join, quit, perm,
 * tick, damage, mob, ping, click, state and the rest) that fire the events a real server fires. */
package standin;

import com.destroystokyo.paper.event.server.PaperServerListPingEvent;
import com.destroystokyo.paper.event.server.PaperServerListPingEvent.ListedPlayerInfo;
import de.galvedor.api.GalveDorCore;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Explosive;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public final class Console {
    private static final List<String> WORN = List.of("feet", "legs", "chest", "head", "offhand");

    private Console() {}

    /** Server im aktuellen Ordner; die Argumente sind die Klassennamen der Add-ons. */
    public static void main(String[] args) throws Exception {
        run(Path.of("").toAbsolutePath(), new BufferedReader(new InputStreamReader(System.in)), System.out, args);
    }

    public static void run(Path folder, BufferedReader in, PrintStream out, String... addons) throws Exception {
        var server = new Server(folder, out);
        var core = new GalveDorCore();
        for (String addon : addons) core.enable(addon);
        for (String line; (line = in.readLine()) != null; ) {
            line = line.stripLeading();
            if (line.isBlank() || line.startsWith("#")) continue;
            out.println("> " + line);
            if (line.strip().equals("stop")) break;
            try {
                handle(server, line);
            } catch (RuntimeException e) {
                out.println("error: " + e);
            }
        }
        core.disableAll();
    }

    private static Player known(String name) {
        if (Bukkit.getOfflinePlayerIfCached(name) instanceof Player p) return p;
        throw new IllegalArgumentException("unknown player " + name);
    }

    /** Feuert das Ereignis; true, wenn es nicht abgebrochen wurde. */
    private static boolean fire(Event e) {
        Bukkit.getPluginManager().callEvent(e);
        return !e.isCancelled();
    }

    private static void handle(Server server, String line) {
        var out = server.out;
        String[] w = line.strip().split(" +");
        if (line.startsWith("/")) {
            server.dispatch(server.console, line.strip());
            return;
        }
        switch (w[0]) {
            case "as" -> server.dispatch(known(w[1]), line.substring(line.indexOf('/')).strip());
            case "tab" -> out.println("tab: " + String.join(", ", server.complete(
                    w[1].equals("console") ? server.console : known(w[1]), line.substring(line.indexOf('/')))));
            case "join" -> server.join(w[1]);
            case "quit" -> server.quit(known(w[1]));
            case "perm" -> server.permissions.computeIfAbsent(w[1].toLowerCase(Locale.ROOT), k -> new HashSet<>()).add(w[2]);
            case "unperm" -> server.permissions.getOrDefault(w[1].toLowerCase(Locale.ROOT), new HashSet<>()).remove(w[2]);
            case "tick" -> {
                for (int n = w.length > 1 ? Integer.parseInt(w[1]) : 1; n > 0; n--) server.tick();
            }
            case "damage" -> {
                Player p = known(w[1]);
                Location at = p.getLocation();
                EntityDamageEvent e = switch (w[2]) {
                    case "fall" -> new EntityDamageEvent(p);
                    case "zombie" -> new EntityDamageByEntityEvent(new Mob(at), p);
                    case "skeleton" -> new EntityDamageByEntityEvent(new Projectile(at, new Mob(at)), p);
                    case "tnt" -> new EntityDamageByEntityEvent(new Explosive(at), p);
                    default -> new EntityDamageByEntityEvent(new Projectile(at, known(w[2])), p);
                };
                // Every hit takes a fixed 4 health whatever the cause, and armor set with "wear"
                // is ignored, unlike a real server, where the damage depends on the source and on
                // the armor worn.
                if (fire(e)) p.setHealth(Math.max(0, p.getHealth() - 4));
                out.println(e.isCancelled() ? "cancelled" : "health " + p.getHealth());
            }
            case "hunger" -> {
                Player p = known(w[1]);
                var e = new FoodLevelChangeEvent(p, p.getFoodLevel() - 1);
                if (fire(e)) p.setFoodLevel(e.getFoodLevel());
                out.println(e.isCancelled() ? "cancelled" : "food " + p.getFoodLevel());
            }
            case "mob" -> {
                Player p = known(w[1]);
                Location at = p.getLocation();
                var zombie = new Mob(new Location(at.getWorld(), at.getX() + 2, at.getY(), at.getZ(), 0, 0));
                at.getWorld().entities.add(zombie);
                if (fire(new EntityTargetEvent(p))) zombie.setTarget(p);
                out.println(zombie.getTarget() == null ? "cancelled" : "zombie targets " + p.getName());
            }
            case "ping" -> {
                var listed = new ArrayList<ListedPlayerInfo>();
                for (Player p : Bukkit.getOnlinePlayers()) listed.add(new ListedPlayerInfo(p.getName(), p.getUniqueId()));
                var e = new PaperServerListPingEvent(listed, listed.size());
                fire(e);
                out.println("ping: " + e.getNumPlayers() + " " + e.getListedPlayers().stream().map(ListedPlayerInfo::name).toList());
            }
            case "wear" -> known(w[1]).getInventory().setItem(36 + WORN.indexOf(w[2]), new ItemStack(Material.matchMaterial(w[3]), 1));
            case "flying" -> {
                Player p = known(w[1]);
                // Asking for flight without allowed flight just leaves the player grounded here,
                // whereas Bukkit's setFlying(true) throws when flight is not allowed.
                p.setFlying(w[2].equals("on") && p.getAllowFlight());
            }
            case "click" -> {
                // Oben: ins eigene Inventar; darunter (ab Feldzahl der Ansicht): in die Ansicht.
                Player p = known(w[1]);
                Inventory top = p.getOpenInventory().getTopInventory();
                int slot = Integer.parseInt(w[2]);
                boolean above = slot < top.getSize();
                // When not cancelled, a click always moves the whole stack into the other
                // inventory, much like a shift-click, rather than picking it up onto the cursor as
                // a plain click on a real server does.
                if (fire(new InventoryClickEvent(p.getOpenInventory()))) {
                    Inventory from = above ? top : p.getInventory();
                    int i = above ? slot : slot - top.getSize();
                    ItemStack item = from.getItem(i);
                    from.setItem(i, null);
                    if (item != null) (above ? p.getInventory() : top).addItem(item);
                    out.println("moved");
                } else out.println("cancelled");
            }
            case "drag" -> {
                Player p = known(w[1]);
                if (fire(new InventoryDragEvent(p.getOpenInventory()))) {
                    p.getOpenInventory().getTopInventory().setItem(Integer.parseInt(w[2]), new ItemStack(Material.matchMaterial(w[3]), 1));
                    out.println("placed");
                } else out.println("cancelled");
            }
            case "state" -> out.println(known(w[1]).state());
            case "world" -> out.println(Bukkit.getWorld(w.length > 1 ? w[1] : "world").state());
            default -> out.println("unknown line: " + line);
        }
    }
}
