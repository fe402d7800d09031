/* Stand-in for the Paper server (stubs/, see README): one in-memory server in a folder, with its
 * worlds, players, plugin manager, command map and tick scheduler; the console drives it. */
package org.bukkit;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;

/**
 * A concrete class here, while Bukkit's Server is an interface that the server software
 * implements.
 */
public final class Server {
    final Path folder;
    public final PrintStream out;
    final Map<String, World> worlds = new LinkedHashMap<>();
    final Map<UUID, Player> known = new LinkedHashMap<>();
    final PluginManager plugins = new PluginManager();
    private final Map<String, Command> commands = new HashMap<>();
    private record Task(long due, long period, Runnable run) {}
    private final List<Task> tasks = new ArrayList<>();
    private long now;
    /** Vergebene Rechte je Spielername (klein geschrieben), auch vor dem ersten Beitritt; "*" steht fuer alle. */
    public final Map<String, Set<String>> permissions = new HashMap<>();

    /** Die Konsole hat jede Berechtigung. */
    public final CommandSender console = new CommandSender() {
        @Override public String getName() { return "CONSOLE"; }
        @Override public boolean hasPermission(String node) { return true; }
        @Override public void sendMessage(String message) { out.println("[console] " + message); }
    };

    public Server(Path folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        worlds.put("world", new World("world", -64, 320));
        worlds.put("world_nether", new World("world_nether", 0, 256));
        Bukkit.server = this;
    }

    public Path getLevelDirectory() { return folder.resolve("world"); }

    public File getPluginsFolder() { return folder.resolve("plugins").toFile(); }

    public void register(Command command, String... aliases) {
        commands.put(command.getName(), command);
        for (String alias : aliases) commands.put(alias, command);
    }

    /** Eine Zeile "/befehl args": unbekannt, verweigert oder ausgefuehrt. */
    public void dispatch(CommandSender sender, String line) {
        // Strips a leading slash that Bukkit's dispatchCommand does not expect, and ignores the
        // executor's result, where Bukkit sends the command's usage message on false.
        String[] words = line.substring(1).split(" ", -1);
        Command c = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (c == null) sender.sendMessage("Unknown command: /" + words[0]);
        else if (!sender.hasPermission(c.permission)) sender.sendMessage("You may not use /" + words[0] + ".");
        else c.executor.onCommand(sender, c, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public List<String> complete(CommandSender sender, String line) {
        String[] words = line.substring(1).split(" ", -1);
        Command c = commands.get(words[0].toLowerCase(Locale.ROOT));
        return c == null || c.completer == null ? List.of()
                : c.completer.onTabComplete(sender, c, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /**
     * Takes no plugin and returns nothing to cancel, unlike BukkitScheduler's runTaskTimer, which
     * returns a BukkitTask.
     */
    public void schedule(long delay, long period, Runnable run) { tasks.add(new Task(now + delay, period, run)); }

    /** Ein Tick: die Weltzeit laeuft weiter, faellige Aufgaben laufen. */
    public void tick() {
        now++;
        worlds.values().forEach(w -> w.setFullTime(w.getFullTime() + 1));
        for (Task t : List.copyOf(tasks)) {
            if (t.due > now) continue;
            tasks.remove(t);
            if (t.period > 0) tasks.add(new Task(now + t.period, t.period, t.run));
            t.run.run();
        }
    }

    public void join(String name) {
        Player p = (Player) Bukkit.getOfflinePlayerIfCached(name);
        if (p == null) {
            var id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            p = new Player(name, id, new Location(worlds.get("world"), 0.5, 64, 0.5, 0, 0));
            known.put(id, p);
        }
        p.online = true;
        var e = new PlayerJoinEvent(p, Component.text(p.getName() + " joined the game"));
        plugins.callEvent(e);
        if (e.joinMessage() != null) out.println(p.getName() + " joined the game");
    }

    public void quit(Player p) {
        var e = new PlayerQuitEvent(p, Component.text(p.getName() + " left the game"));
        plugins.callEvent(e);
        p.online = false;
        if (e.quitMessage() != null) out.println(p.getName() + " left the game");
    }
}
