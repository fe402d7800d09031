/*
 * Provides a set of staff commands on top of the add-on base: game modes, flying, healing, god
 * mode, speed, vanish, inventory and equipment views, items, time, weather, broadcast and
 * teleports. onEnable loads the saved god and pending-gamemode state, registers permissions and
 * the enabled commands, and starts a timer that re-applies vanish every 40 ticks. onCommand and
 * onTabComplete route each command by its registered name to a handler, and target resolves
 * whether the command acts on the sender or on a named player. The god set and the pending YAML
 * are written to the data folder each time they change, while the vanished set lives only in
 * memory and is shared by the event handlers and the refresh timer.
 */
package de.galvedor.staff;

import com.destroystokyo.paper.event.server.PaperServerListPingEvent;

import de.galvedor.api.AwdAddon;

import java.io.File;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;

/** Staff-Befehle: Spielmodi, Fliegen, Heilen, Verpflegen, Gottmodus,
 *  Tempo, Vanish, Inventar- und Ausruestungs-Einsicht, Inventar leeren,
 *  Items geben, Zeit, Wetter, Rundruf und Teleport. Jeder Befehl ist per
 *  Schalter abschaltbar, bekommt Tab-Vorschlaege, konfigurierbare Meldungen
 *  und eigene Berechtigungen. */
public final class StaffAddon extends AwdAddon implements Listener, CommandExecutor, TabCompleter {

    /** Spieler im Gottmodus. Im Speicher, persistent in god.yml, damit der
     *  Schutz einen Neustart uebersteht. */
    private final Set<UUID> god = ConcurrentHashMap.newKeySet();
    /**
     * Players currently vanished. The ping handler, the target and damage handlers, and the join
     * handler all check it. With vanish-persist enabled, onQuit keeps the UUID, so offline UUIDs
     * can remain in the set and every reader has to allow for players who are not online.
     */
    private final Set<UUID> vanished = ConcurrentHashMap.newKeySet();
    /** Vorgemerkte Spielmodi fuer Spieler, die gerade offline sind (UUID →
     *  Modus). Wird beim Beitritt angewandt. */
    private final YamlConfiguration pending = new YamlConfiguration();

    /**
     * Base names of the toggleable commands. Each one gets an awd.staff.<name> and an
     * awd.staff.<name>.others permission and a commands.<name> config switch. Names that onCommand
     * does not match explicitly, which here is only broadcast, reach its default branch.
     */
    private static final String[] CMDS = {
            "gamemode", "fly", "heal", "feed", "god", "speed", "vanish",
            "invsee", "clear", "give", "item", "time", "weather", "broadcast",
            "tp", "tphere", "tpall"};

    @Override public void onEnable() {
        var c = ctx();
        // Both stores are loaded before any command or listener is registered, so the first join
        // or command already sees the saved pending modes and god players.
        loadPending();
        loadGod();
        // Berechtigungen fuer sich selbst und fuer andere Spieler.
        for (String cmd : CMDS) {
            // Permissions are registered for every command, including those switched off in the
            // config, so permission setups stay valid when a command is re-enabled.
            c.registerPermission("awd.staff." + cmd, false);
            c.registerPermission("awd.staff." + cmd + ".others", false);
        }
        // Spielmodi einzeln vergebbar.
        for (String gm : new String[]{"survival", "creative", "adventure", "spectator"}) {
            c.registerPermission("awd.staff.gamemode." + gm, false);
        }
        c.registerPermission("awd.staff.vanish.see", false);

        for (String cmd : CMDS) {
            // A missing commands.<name> key counts as enabled. A disabled command is simply never
            // registered and so never reaches onCommand.
            if (!cfg().getBoolean("commands." + cmd, true)) continue;
            switch (cmd) {
                // The gms/gmc/gma/gmsp aliases matter to gamemode and onTabComplete, which pass
                // the label to StaffLogic.fixedGamemode to decide whether the mode comes from the
                // label or from the first argument.
                case "gamemode" -> c.registerCommand(cmd, "awd.staff." + cmd, this,
                        "gm", "gms", "gmc", "gma", "gmsp");
                case "vanish" -> c.registerCommand(cmd, "awd.staff." + cmd, this, "v");
                case "item" -> c.registerCommand(cmd, "awd.staff." + cmd, this, "i");
                case "tp" -> c.registerCommand(cmd, "awd.staff." + cmd, this, "tele", "tppos");
                case "tphere" -> c.registerCommand(cmd, "awd.staff." + cmd, this, "tph");
                case "broadcast" -> c.registerCommand(cmd, "awd.staff." + cmd, this, "bc", "bcast");
                case "speed" -> c.registerCommand(cmd, "awd.staff." + cmd, this, "flyspeed", "walkspeed");
                case "clear" -> c.registerCommand(cmd, "awd.staff." + cmd, this, "ci", "clearinventory");
                default -> c.registerCommand(cmd, "awd.staff." + cmd, this);
            }
        }
        // ungod has no switch of its own. It follows commands.god and shares the awd.staff.god
        // permission, so it comes and goes with /god.
        if (cfg().getBoolean("commands.god", true)) c.registerCommand("ungod", "awd.staff.god", this);
        if (cfg().getBoolean("commands.equip", true))
            c.registerCommand("equip", "awd.staff.invsee", this, "ausruestung");
        c.registerListener(this);
        // The Guard listener is registered next to this one and protects the views built with
        // ReadOnlyView.create in the offline invsee and equip paths.
        c.registerListener(new ReadOnlyView.Guard()); // nur-lesen-Ansichten schuetzen
        // Versteckung alle 2 Sekunden erneuern.
        c.runTimer(40L, 40L, this::refreshVanish);
    }

    @Override public void onDisable() {
        // Closes every read-only view still open so that none outlives the add-on's listeners.
        ReadOnlyView.closeAll(); // offene nur-lesen-Ansichten schliessen
    }

    private org.bukkit.configuration.file.FileConfiguration cfg() {
        return ctx().config();
    }

    /** Meldung ausgeben - Platzhalter {key}, Prefix mit {prefix}.
     *  Leere Meldungen werden uebersprungen (gewollt). */
    private void say(CommandSender to, String key, String... kv) {
        // A missing key falls back to "", and the next line returns on that, so a message is
        // switched off by leaving it empty in the config.
        String msg = cfg().getString("messages." + key, "");
        if (msg.isEmpty()) return;
        // {prefix} is replaced before the caller's placeholders. A value passed in kv that itself
        // contains {prefix} therefore stays literal.
        msg = msg.replace("{prefix}", cfg().getString("messages.prefix", ""));
        // kv holds alternating name/value pairs, for example ("player", "Alex") turns {player}
        // into Alex. The i + 1 < length bound ignores a trailing name that has no value.
        for (int i = 0; i + 1 < kv.length; i += 2)
            msg = msg.replace("{" + kv[i] + "}", kv[i + 1]);
        to.sendMessage(ChatColor.translateAlternateColorCodes('&', msg));
    }

    // ---------- Gottmodus & Heilung ----------

    @EventHandler public void onDamage(EntityDamageEvent e) {
        // Cancels every kind of damage to a player in the god set, no matter its cause.
        if (e.getEntity() instanceof Player p && god.contains(p.getUniqueId()))
            e.setCancelled(true);
    }

    @EventHandler public void onFood(FoodLevelChangeEvent e) {
        if (e.getEntity() instanceof Player p && god.contains(p.getUniqueId())) {
            e.setCancelled(true);
            // Besides blocking the change, the food level is pinned at the full value of 20, so a
            // god player who was hungry gets topped up at the next food event.
            p.setFoodLevel(20);
        }
    }

    // ---------- Vanish: vollstaendig unsichtbar ----------
    // Getarnte werden vor allen ohne awd.staff.vanish.see versteckt, fehlen
    // in der Server-Liste und werden von Mobs weder verfolgt noch verletzt.

    /** Soll der Vanisher vor dem Zuschauer versteckt werden? Nicht vor sich
     *  selbst und nicht vor Inhabern von awd.staff.vanish.see. */
    private boolean mayHide(Player viewer, Player vanisher) {
        // Vanished players always see themselves. Because the permission is checked on each call,
        // granting or revoking awd.staff.vanish.see takes effect at the next refresh without
        // re-toggling vanish.
        return !viewer.equals(vanisher)
                && !viewer.hasPermission("awd.staff.vanish.see");
    }

    /** Versteckung erzwingen und Mobs ledig machen - gleicht Aenderungen der
     *  Sichtbarkeit durch andere Plugins wieder aus. */
    private void refreshVanish() {
        // Runs on the 40-tick timer. It re-hides, and for allowed viewers re-shows, each online
        // vanished player, so visibility changes made elsewhere are undone within two seconds at
        // 20 ticks per second.
        if (vanished.isEmpty()) return;
        for (UUID u : vanished) {
            Player p = Bukkit.getPlayer(u);
            // Offline UUIDs kept by vanish-persist are skipped here.
            if (p == null) continue;
            clearTargets(p);
            for (Player o : Bukkit.getOnlinePlayers()) {
                boolean hide = mayHide(o, p);
                // Only differences are acted on: hide when the viewer may not see but currently
                // can, show when the viewer may see but currently cannot. The viewer's own entry
                // is excluded from showing.
                if (hide && o.canSee(p)) o.hidePlayer(plugin(), p);
                else if (!hide && !o.equals(p) && !o.canSee(p)) o.showPlayer(plugin(), p);
            }
        }
    }

    @EventHandler public void onJoin(PlayerJoinEvent e) {
        Player joiner = e.getPlayer();
        // Gottmodus verliert, wem das Recht entzogen wurde.
        if (god.contains(joiner.getUniqueId()) && !joiner.hasPermission("awd.staff.god")) {
            // The god flag is dropped on join when the permission is missing, and the change is
            // saved at once, so a revoked right does not survive until the next toggle.
            god.remove(joiner.getUniqueId());
            saveGod();
            ctx().logger().info("Gottmodus von " + joiner.getName()
                    + " entfernt (Recht awd.staff.god fehlt).");
        }
        // Wer beitritt, darf die bereits Getarnten nicht sehen (fuer alle
        // ohne Recht).
        for (UUID vu : vanished) {
            Player vp = Bukkit.getPlayer(vu);
            // Each vanished player who is online is hidden from the joiner. Without this step the
            // joiner would see them until the next refresh tick.
            if (vp != null && mayHide(joiner, vp)) joiner.hidePlayer(plugin(), vp);
        }
        // Ist der BEITRETENDE selbst noch getarnt (persistenter Vanish):
        // still bleiben.
        if (vanished.contains(joiner.getUniqueId())) {
            // A null join message suppresses the broadcast, so other players get no hint that a
            // persisted vanisher has come online.
            e.joinMessage(null);
            // The flags are re-armed on every such join because onQuit cleared them when the
            // player left.
            vanishFlags(joiner, true);
            for (Player o : Bukkit.getOnlinePlayers()) {
                if (mayHide(o, joiner)) o.hidePlayer(plugin(), joiner);
            }
        }
    }

    // Getarnte fehlen in der Spielerliste und Spielerzahl des Server-Pings.
    @EventHandler public void onPing(PaperServerListPingEvent e) {
        if (vanished.isEmpty()) return;
        // The listed sample loses every vanished UUID, whether or not it is online, while the
        // count is reduced only by vanished players who are online. Math.max keeps the count at
        // zero or above, for example 1 reported minus 2 gives 0.
        e.getListedPlayers().removeIf(p -> vanished.contains(p.id()));
        e.setNumPlayers(Math.max(0, e.getNumPlayers()
                - (int) vanished.stream().filter(u -> Bukkit.getPlayer(u) != null).count()));
    }

    // Getarnte koennen nicht als Ziel gewaehlt werden.
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onTarget(org.bukkit.event.entity.EntityTargetEvent e) {
        // HIGHEST priority lets this cancel run after targeting changes made by lower-priority
        // listeners.
        if (e.getTarget() instanceof Player p && vanished.contains(p.getUniqueId()))
            e.setCancelled(true);
    }

    /** Schaden an Getarnten durch Mobs und Explosives abwehren - auch ueber
     *  Geschosse, deren Schuetze ein solches Wesen ist. */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onMobHit(org.bukkit.event.entity.EntityDamageByEntityEvent e) {
        // Only hits on vanished players are considered. Other players' damage is left alone here,
        // although onDamage may still cancel it for god mode.
        if (!(e.getEntity() instanceof Player p) || !vanished.contains(p.getUniqueId())) return;
        org.bukkit.entity.Entity en = e.getDamager();
        // For a projectile, the shooter is taken as the damager when it is an entity. An arrow
        // from a skeleton therefore counts as a mob hit, while an arrow from a player is still
        // compared as a projectile and is not cancelled.
        if (en instanceof org.bukkit.entity.Projectile proj
                && proj.getShooter() instanceof org.bukkit.entity.Entity s) en = s;
        if (en instanceof org.bukkit.entity.Mob
                || en instanceof org.bukkit.entity.Explosive) e.setCancelled(true);
    }

    /** Spawn-, Schlaf- und Kollisionsverhalten fuer Getarnte. on=true stellt
     *  die Tarnung scharf, on=false gibt alles frei. */
    private void vanishFlags(Player p, boolean on) {
        // The same three setters serve both directions with the boolean flipped, so on=false
        // exactly undoes on=true.
        p.setAffectsSpawning(!on);
        p.setSleepingIgnored(on);
        p.setCollidable(!on); // niemand schubst einen Unsichtbaren weg
        // Only arming needs to clear targets. Mobs already chasing the player would otherwise keep
        // their target, since onTarget blocks only new target choices.
        if (on) clearTargets(p);
    }

    /** Laeuft ein Mob im Umkreis von 64 Bloecken bereits hinter dem
     *  Vanisher her, wird sein Ziel geloescht. */
    private void clearTargets(Player p) {
        for (org.bukkit.entity.Entity en : p.getNearbyEntities(64, 64, 64)) {
            // Only mobs whose target is this exact player are reset, and mobs targeting someone
            // else keep their target.
            if (en instanceof org.bukkit.entity.Mob m
                    && p.equals(m.getTarget())) m.setTarget(null);
        }
    }

    // ---------- Vorgemerkte Spielmodi bei Offline-Spielern ----------
    // /gm <modus> <offline-spieler> merkt den Modus vor, beim Beitritt wird
    // er gesetzt.

    @EventHandler public void onPendingJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        String key = p.getUniqueId().toString();
        // The key is the UUID string written by gamemodeOffline. Players with no entry return
        // right away and cost no scheduled task.
        if (!pending.contains(key)) return;
        // Einen Tick spaeter anwenden.
        ctx().runLater(1L, () -> {
            String mode = StaffLogic.gamemode(pending.getString(key));
            // Both checks are repeated inside the task: the player may have left during the tick,
            // or the entry may already have been cleared.
            if (!p.isOnline() || !pending.contains(key)) return; // inzwischen weg
            // A stored value that StaffLogic.gamemode rejects yields null and sets nothing, but it
            // is still removed and saved below, so a bad entry is discarded rather than tried on
            // every join.
            if (mode != null) {
                p.setGameMode(GameMode.valueOf(mode.toUpperCase(Locale.ROOT)));
                ctx().logger().info("Vorgemerkter Spielmodus " + mode + " fuer "
                        + p.getName() + " gesetzt.");
            }
            pending.set(key, null);
            savePending();
        });
    }

    @EventHandler public void onQuit(PlayerQuitEvent e) {
        UUID u = e.getPlayer().getUniqueId();
        if (vanished.contains(u)) {
            // A vanished player's leave is silent to match the silent join, and the flags are
            // lifted so the player object is not left in the vanish state.
            e.quitMessage(null);
            vanishFlags(e.getPlayer(), false); // zaehlt wieder / wacht wieder auf
        }
        // Without vanish-persist the UUID is dropped on quit and the player is shown again to
        // everyone online, so that the player rejoins visible. With it the UUID stays, and onJoin
        // hides the player again.
        if (!cfg().getBoolean("vanish-persist", false) && vanished.remove(u))
            for (Player o : Bukkit.getOnlinePlayers()) o.showPlayer(plugin(), e.getPlayer());
    }

    // ---------- Gottmodus-Speicherung (God-Modus ueberlebt Neustarts) ----------

    private Plugin plugin() {
        // hidePlayer and showPlayer take a Plugin instance. It is looked up by name on every call
        // rather than cached.
        return Bukkit.getPluginManager().getPlugin("GalveDor-Core");
    }

    private File godFile() {
        return new File(ctx().dataFolder(), "god.yml");
    }

    private void loadGod() {
        File f = godFile();
        if (!f.isFile()) return;
        // Entries that are not valid UUIDs are skipped one at a time, so one bad line in god.yml
        // does not stop the others from loading.
        for (String s : YamlConfiguration.loadConfiguration(f).getStringList("players"))
            try { god.add(UUID.fromString(s)); } catch (IllegalArgumentException ignored) {}
    }

    /**
     * Synchronized so that two overlapping saves do not write the file at once. The full set is
     * rewritten each time, so the file always mirrors the set.
     */
    private synchronized void saveGod() {
        YamlConfiguration y = new YamlConfiguration();
        java.util.List<String> ids = new java.util.ArrayList<>();
        for (UUID u : god) ids.add(u.toString());
        y.set("players", ids);
        try {
            File f = godFile();
            // Creates the data folder if needed before the first save.
            f.getParentFile().mkdirs();
            y.save(f);
        } catch (java.io.IOException e) {
            ctx().logger().warning("god.yml nicht speicherbar: " + e.getMessage());
        }
    }

    // ---------- Vorgemerkte Spielmodi (pending-gamemodes.yml) ----------

    private File pendingFile() {
        return new File(ctx().dataFolder(), "pending-gamemodes.yml");
    }

    private void loadPending() {
        File f = pendingFile();
        if (!f.isFile()) return;
        // Any load failure is only logged. pending then keeps whatever it already held, which is
        // empty on a first load.
        try { pending.load(f); } catch (Exception e) {
            ctx().logger().warning("pending-gamemodes.yml nicht lesbar: " + e.getMessage());
        }
    }

    private boolean savePending() {
        // Returns whether the write succeeded, so gamemodeOffline can report a failed save to the
        // sender instead of claiming success.
        try { pending.save(pendingFile()); return true; } catch (java.io.IOException e) {
            ctx().logger().warning("pending-gamemodes.yml nicht speicherbar: " + e.getMessage());
            return false;
        }
    }

    /** Bekannten Spieler per Name suchen: erst im Cache, dann unter allen
     *  Offline-Spielern ohne Beachtung von Gross/Klein. */
    private OfflinePlayer knownPlayer(String name) {
        // The cached result counts only if the player has joined before. Otherwise the lookup
        // falls back to a linear scan, where entries with a null name never match because
        // equalsIgnoreCase(null) is false.
        OfflinePlayer cachedPlayer = Bukkit.getOfflinePlayerIfCached(name);
        if (cachedPlayer != null && cachedPlayer.hasPlayedBefore()) return cachedPlayer;
        for (OfflinePlayer off : Bukkit.getOfflinePlayers())
            if (name.equalsIgnoreCase(off.getName())) return off;
        // Null means no known player by that name, and every caller turns it into a message or
        // further lookup.
        return null;
    }

    /** Zielspieler bestimmen: Argument am Index pruefen (mit .others-Recht)
     *  oder Absender. Null = Meldung wurde bereits gesendet. */
    private Player target(CommandSender s, String perm, String[] a, int idx) {
        // Any argument at idx, even the sender's own name, requires the .others permission.
        // Bukkit.getPlayer matches names loosely, so a unique name prefix can also resolve.
        if (a.length > idx) {
            if (!s.hasPermission("awd.staff." + perm + ".others")) {
                say(s, "no-permission"); return null;
            }
            Player t = Bukkit.getPlayer(a[idx]);
            if (t == null) say(s, "not-found");
            return t;
        }
        // With no argument the sender is the target, which works only for players. The console
        // gets only-players.
        if (s instanceof Player p) return p;
        say(s, "only-players");
        return null;
    }

    /** Ergebnismeldung fuer Schalter-Befehle. */
    private void toggle(CommandSender s, Player p, boolean on, String what) {
        say(s, on ? "toggle-on" : "toggle-off", "what", what, "player", p.getName());
    }

    // ---------- Befehls-Ausfuehrung ----------

    @Override public boolean onCommand(CommandSender s, Command cmd,
                                       String label, String[] a) {
        switch (cmd.getName()) {
            case "gamemode" -> gamemode(s, label, a);
            case "fly" -> { Player t = target(s, "fly", a, 0); if (t != null) {
                // Fly is toggled by allow-flight. Switching it off also ends active flight,
                // otherwise the player would stay airborne.
                boolean on = !t.getAllowFlight();
                t.setAllowFlight(on);
                if (!on) t.setFlying(false);
                toggle(s, t, on, "Fliegen"); } }
            case "heal" -> { Player t = target(s, "heal", a, 0); if (t != null) {
                // Health is set to the current MAX_HEALTH attribute value, so players with raised
                // or lowered maximum health are filled to their own limit.
                t.setHealth(t.getAttribute(org.bukkit.attribute.Attribute.MAX_HEALTH).getValue());
                t.setFoodLevel(20); t.setFireTicks(0);
                say(s, "healed", "player", t.getName()); } }
            case "feed" -> { Player t = target(s, "feed", a, 0); if (t != null) {
                t.setFoodLevel(20); t.setSaturation(20f);
                say(s, "fed", "player", t.getName()); } }
            case "god" -> { Player t = target(s, "god", a, 0); if (t != null) {
                // Set.add returns false when the UUID was already present. That case switches god
                // off, so one command toggles both ways, and the set is saved in either case.
                boolean on = god.add(t.getUniqueId());
                if (!on) god.remove(t.getUniqueId());
                saveGod();
                toggle(s, t, on, "Gottmodus"); } }
            case "ungod" -> { Player t = target(s, "god", a, 0); if (t != null) {
                // The file is written only when something was actually removed, but the off
                // message is sent anyway.
                if (god.remove(t.getUniqueId())) saveGod();
                toggle(s, t, false, "Gottmodus"); } }
            case "speed" -> speed(s, a);
            case "vanish" -> vanish(s, a);
            case "tp" -> tp(s, a);
            case "tphere" -> tphere(s, a);
            case "tpall" -> tpall(s, a);
            case "invsee" -> { if (s instanceof Player p) {
                if (a.length < 1) { say(s, "usage", "usage", "/invsee <Spieler>");
                    return true; }
                // The exact online name is tried first, so a full name never falls through to the
                // offline or fuzzy lookup.
                Player t = Bukkit.getPlayerExact(a[0]);
                if (t == null) {
                    // Offline-Spieler: gespeicherte Daten aus der Spielerdatei
                    // nur lesend zeigen.
                    OfflinePlayer off = knownPlayer(a[0]);
                    // A known player who is offline gets the read-only view built from the saved
                    // player file. An online match found by knownPlayer falls through to the fuzzy
                    // online lookup.
                    if (off != null && !off.isOnline()) { invseeOffline(p, off, a[0]); return true; }
                    t = Bukkit.getPlayer(a[0]); // unscharfe Namenssuche
                }
                if (t == null) { say(s, "unknown-player", "player", a[0]); return true; }
                // Online: das echte Inventar des Spielers oeffnen.
                p.openInventory(t.getInventory());
            } else { say(s, "only-players"); } }
            case "equip" -> { if (s instanceof Player p) {
                if (a.length < 1) { say(s, "usage", "usage", "/equip <Spieler>");
                    return true; }
                equip(p, a[0]); // nur lesende Ansicht
            } else { say(s, "only-players"); } }
            case "clear" -> { Player t = target(s, "clear", a, 0); if (t != null) {
                t.getInventory().clear();
                say(s, "cleared", "player", t.getName()); } }
            case "give", "item" -> give(s, cmd.getName(), a);
            case "time" -> time(s, a);
            case "weather" -> weather(s, a);
            default -> {
                if (a.length == 0) { say(s, "usage", "usage", "/broadcast <Text>");
                    return true; }
                // Handles broadcast and any other registered name not matched above. The arguments
                // are joined with single spaces, put in broadcast-format, and colour codes written
                // with & are translated.
                Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&',
                        cfg().getString("broadcast-format", "{message}")
                                .replace("{message}", String.join(" ", a))));
            }
        }
        // Always returns true, so Bukkit never prints the command's own usage text. Every handler
        // reports errors through say.
        return true;
    }

    private void gamemode(CommandSender s, String label, String[] a) {
        // For a label that StaffLogic.fixedGamemode recognises, the mode comes from the label and
        // a player name would be argument 0. Otherwise the mode is argument 0 and the player is
        // argument 1.
        String fixed = StaffLogic.fixedGamemode(label); // /gms, /gmc, ...
        String mode = fixed != null ? fixed
                : (a.length > 0 ? StaffLogic.gamemode(a[0]) : null);
        int idx = fixed != null ? 0 : 1;
        if (mode == null) {
            say(s, "usage", "usage", "/gamemode <survival|creative|adventure|spectator> [Spieler]");
            return;
        }
        // The per-mode permission is checked before any player lookup, so a missing mode right is
        // reported even when the named player does not exist.
        if (!s.hasPermission("awd.staff.gamemode." + mode)) {
            say(s, "no-permission");
            return;
        }
        // Ist der genannte Spieler offline, wird der Modus fuer seinen
        // naechsten Beitritt vorgemerkt.
        if (a.length > idx && Bukkit.getPlayerExact(a[idx]) == null) {
            OfflinePlayer off = knownPlayer(a[idx]);
            if (off != null && !off.isOnline()) {
                gamemodeOffline(s, mode, off, a[idx]);
                return;
            }
            if (off == null && Bukkit.getPlayer(a[idx]) == null) {
                say(s, "unknown-player", "player", a[idx]);
                return;
            }
        }
        // From here the target is online or is the sender, and target applies the .others check
        // for a named player.
        Player t = target(s, "gamemode", a, idx);
        if (t == null) return;
        t.setGameMode(GameMode.valueOf(mode.toUpperCase(Locale.ROOT)));
        say(s, "gamemode", "player", t.getName(), "mode", mode);
    }

    /** Spielmodus fuer einen Offline-Spieler vormerken. */
    private void gamemodeOffline(CommandSender s, String mode,
                                 OfflinePlayer off, String asked) {
        // The offline path checks .others itself because it never goes through target.
        if (!s.hasPermission("awd.staff.gamemode.others")) {
            say(s, "no-permission");
            return;
        }
        String name = off.getName() != null ? off.getName() : asked;
        // A second command for the same player replaces the earlier pending mode, since the UUID
        // string is the only key.
        pending.set(off.getUniqueId().toString(), mode);
        // Ohne Speicherung ginge der vorgemerkte Modus spaetestens beim
        // naechsten Neustart stillschweigend verloren - vorher laut scheitern.
        if (!savePending()) {
            say(s, "gamemode-save-failed");
            return;
        }
        ctx().logger().info(s.getName() + " hat fuer " + name
                + " den Spielmodus " + mode + " vorgemerkt.");
        say(s, "gamemode-pending", "player", name, "mode", mode);
    }

    /** Offline-Ansicht aus der gespeicherten Spielerdatei, nur lesend. */
    private void invseeOffline(Player viewer, OfflinePlayer off, String asked) {
        String name = off.getName() != null ? off.getName() : asked;
        // A null path means no saved data was found for this UUID, and the viewer is told so.
        java.nio.file.Path data = PlayerData.file(
                Bukkit.getServer().getLevelDirectory(), off.getUniqueId());
        if (data == null) {
            say(viewer, "offline-no-data", "player", name);
            return;
        }
        try {
            Map<String, Object> root = PlayerData.read(data);
            // 45 Felder: Slots 9-35 oben, die Schnellleiste (0-8) darunter,
            // dann Helm/Brust/Hose/Schuhe/Zweithand ab Feld 36.
            Inventory view = ReadOnlyView.create(45, "Inventar von " + name + " (offline)");
            int skipped = 0;
            for (var slot : PlayerData.slots(root, "Inventory").entrySet()) {
                int s = slot.getKey();
                // Hotbar slots 0-8 go to view fields 27-35 and main slots 9-35 to fields 0-26. For
                // example, slot 4 lands in field 31 and slot 20 in field 11.
                if (s < 36) // hoehere Slots werden ausgelassen
                    skipped += put(view, s < 9 ? 27 + s : s - 9, slot.getValue(), root);
            }
            for (int i = 0; i < WORN.length; i++) {
                Map<String, Object> piece = PlayerData.equipment(root, WORN[i]);
                // The five worn pieces go to fields 36-40 in the order of WORN. A
                // missing piece leaves its field empty.
                if (piece != null) skipped += put(view, 36 + i, piece, root);
            }
            viewer.openInventory(view);
            say(viewer, "offline-view", "player", name);
            // Items that failed to decode are counted by put and reported once as a total.
            if (skipped > 0)
                say(viewer, "offline-skipped", "count", String.valueOf(skipped));
        } catch (java.io.IOException e) {
            ctx().logger().warning("Spielerdatei von " + name + " nicht lesbar: " + e.getMessage());
            say(viewer, "offline-no-data", "player", name);
        }
    }

    /** Ansichts-Slots: Kopf, Brust, Hose, Schuhe, Abstand, Zweithand,
     *  Haupthand. */
    private static final String[] WORN = {"head", "chest", "legs", "feet", "offhand"};
    /**
     * Index i of WORN goes to WORN_SLOTS[i], which leaves field 4 empty as a gap between the
     * armour and the hands.
     */
    private static final int[] WORN_SLOTS = {0, 1, 2, 3, 5};
    private static final int MAIN_HAND_SLOT = 6;

    private void equip(Player viewer, String asked) {
        // Online direkt aus dem Inventar kopieren, offline aus der
        // gespeicherten Spielerdatei lesen.
        Player p = Bukkit.getPlayerExact(asked);
        if (p == null) {
            OfflinePlayer off = knownPlayer(asked);
            if (off != null && !off.isOnline()) { equipOffline(viewer, off, asked); return; }
            p = Bukkit.getPlayer(asked);
        }
        if (p == null) { say(viewer, "unknown-player", "player", asked); return; }
        PlayerInventory inv = p.getInventory();
        // A 9-field read-only view. Items are cloned below, so the view holds copies and the
        // target's own items stay untouched.
        Inventory view = ReadOnlyView.create(9, "Ausrüstung von " + p.getName());
        ItemStack[] ws = {inv.getHelmet(), inv.getChestplate(), inv.getLeggings(),
                inv.getBoots(), inv.getItemInOffHand()};
        for (int i = 0; i < ws.length; i++)
            if (ws[i] != null && !ws[i].getType().isAir())
                view.setItem(WORN_SLOTS[i], ws[i].clone());
        ItemStack hand = inv.getItemInMainHand();
        if (hand != null && !hand.getType().isAir())
            view.setItem(MAIN_HAND_SLOT, hand.clone());
        viewer.openInventory(view);
        say(viewer, "equip-view", "player", p.getName());
    }

    /** Offline-Ausruestung aus der gespeicherten Spielerdatei, nur lesend. */
    private void equipOffline(Player viewer, OfflinePlayer off, String asked) {
        String name = off.getName() != null ? off.getName() : asked;
        java.nio.file.Path data = PlayerData.file(
                Bukkit.getServer().getLevelDirectory(), off.getUniqueId());
        if (data == null) { say(viewer, "offline-no-data", "player", name); return; }
        try {
            Map<String, Object> root = PlayerData.read(data);
            Inventory view = ReadOnlyView.create(9, "Ausrüstung von " + name + " (offline)");
            int skipped = 0;
            for (int i = 0; i < WORN.length; i++) {
                Map<String, Object> piece = PlayerData.equipment(root, WORN[i]);
                if (piece != null) skipped += put(view, WORN_SLOTS[i], piece, root);
            }
            // Das gewaehlte Feld der Schnellleiste ist die Haupthand
            // (ohne Angabe Feld 0).
            int hand = root.get("SelectedItemSlot") instanceof Number n ? n.intValue() : 0;
            // The chosen slot number is looked up in the same Inventory map as invsee uses, where
            // hotbar slots keep their numbers 0-8. If that slot is empty, get returns null and the
            // main-hand field stays blank.
            Map<String, Object> held = PlayerData.slots(root, "Inventory").get(hand);
            if (held != null) skipped += put(view, MAIN_HAND_SLOT, held, root);
            viewer.openInventory(view);
            say(viewer, "equip-view", "player", name);
            // Both messages are sent: equip-view names the player, and offline-view marks the view
            // as read-only from saved data.
            say(viewer, "offline-view", "player", name); // nur lesend, wie invsee offline
            if (skipped > 0) say(viewer, "offline-skipped", "count", String.valueOf(skipped));
        } catch (java.io.IOException e) {
            ctx().logger().warning("Spielerdatei von " + name + " nicht lesbar: " + e.getMessage());
            say(viewer, "offline-no-data", "player", name);
        }
    }

    /** Eintrag in die Ansicht legen; gibt 1 zurueck, wenn das Item nicht
     *  lesbar war (fuer die Warnung an den Betrachter). */
    private int put(Inventory view, int slot, Map<String, Object> item,
                    Map<String, Object> root) {
        try {
            // The item map and the root map are turned into bytes by PlayerData and decoded with
            // Paper's ItemStack.deserializeBytes.
            view.setItem(slot, ItemStack.deserializeBytes(PlayerData.itemBytes(item, root)));
            return 0;
        } catch (java.io.IOException | RuntimeException e) {
            ctx().logger().warning("Item nicht lesbar (" + item.get("id") + "): " + e.getMessage());
            return 1;
        }
    }

    private void speed(CommandSender s, String[] a) {
        if (a.length < 1) {
            say(s, "usage", "usage", "/speed <0-" + cfg().getInt("max-speed", 10) + "> [Spieler]");
            return;
        }
        // StaffLogic.speed returns null for input it rejects under the configured max-speed
        // (default 10), and the same usage line is shown for that case as for a missing argument.
        Float v = StaffLogic.speed(a[0], cfg().getInt("max-speed", 10));
        if (v == null) {
            say(s, "usage", "usage", "/speed <0-" + cfg().getInt("max-speed", 10) + "> [Spieler]");
            return;
        }
        Player t = target(s, "speed", a, 1);
        if (t == null) return;
        // Entscheidung nach Zustand des ZIELS (Konsole hat keinen eigenen).
        if (t.isFlying()) t.setFlySpeed(v);
        else t.setWalkSpeed(Math.min(1f, v));
        say(s, "speed", "value", a[0]);
    }

    // ---------- Vanish: Sichtbarkeit, Liste und Ortung ----------

    private void vanish(CommandSender s, String[] a) {
        Player t = target(s, "vanish", a, 0);
        if (t == null) return;
        // Like god, add returning false means the player was already vanished, so the command
        // switches vanish off.
        boolean on = vanished.add(t.getUniqueId());
        if (!on) vanished.remove(t.getUniqueId());

        // The flags are set first so that mobs drop the player as a target before the player is
        // hidden.
        vanishFlags(t, on); // vor dem Verstecken

        // Sichtbarkeit fuer alle Zuschauer - wer awd.staff.vanish.see hat,
        // sieht den Vanisher weiterhin (mayHide).
        for (Player o : Bukkit.getOnlinePlayers()) {
            if (o.equals(t)) continue;
            // When vanish is switched off the player is shown to every viewer, without the mayHide
            // test. Viewers with vanish.see could already see the player anyway.
            if (on && mayHide(o, t)) o.hidePlayer(plugin(), t);
            else if (!on) o.showPlayer(plugin(), t);
        }

        toggle(s, t, on, "Vanish");
    }

    // ---------- Teleportation ----------

    /** Spieler asynchron mit Ursache COMMAND teleportieren. */
    private void teleport(Player p, org.bukkit.Location dest) {
        // teleportAsync lets Paper load the destination chunks without blocking. The handler
        // continues and sends its messages before the teleport has completed.
        p.teleportAsync(dest, org.bukkit.event.player.PlayerTeleportEvent.TeleportCause.COMMAND);
    }

    private void tp(CommandSender s, String[] a) {
        // parseTp returns null when the arguments fit none of the forms in the usage text below.
        StaffLogic.TpArgs arg = StaffLogic.parseTp(a);
        if (arg == null) {
            say(s, "usage", "usage", "/tp <Spieler> | /tp <Spieler> <Ziel> | "
                    + "/tp <x> <y> <z> [Welt] | /tp <Spieler> <x> <y> <z> [Welt]");
            return;
        }
        Player t;
        // A null subject means the sender moves itself. A named subject needs tp.others and is
        // resolved through the loose online lookup.
        if (arg.subject() == null) {
            if (!(s instanceof Player p)) { say(s, "only-players"); return; }
            t = p;
        } else {
            if (!s.hasPermission("awd.staff.tp.others")) { say(s, "no-permission"); return; }
            t = Bukkit.getPlayer(arg.subject());
            if (t == null) { say(s, "not-found"); return; }
        }
        org.bukkit.Location dest;
        String where;
        if (arg.player() != null) {
            Player tt = Bukkit.getPlayer(arg.player());
            if (tt == null) { say(s, "not-found"); return; }
            // Teleporting a player to themselves is refused with its own message instead of doing
            // nothing in silence.
            if (tt.equals(t)) { say(s, "tp-self"); return; }
            dest = tt.getLocation();
            where = tt.getName();
        } else {
            org.bukkit.World w = arg.world() == null ? t.getWorld()
                    : Bukkit.getWorld(arg.world());
            if (w == null) { say(s, "tp-unknown-world", "world", arg.world()); return; }
            // Relative Werte (~) gelten ab Standort des betroffenen Spielers,
            // die Blickrichtung bleibt erhalten.
            org.bukkit.Location here = t.getLocation();
            // StaffLogic.coord resolves each axis against the mover's current position, which is
            // how the relative ~ values work.
            double x = StaffLogic.coord(arg.xyz()[0], here.getX());
            double y = StaffLogic.coord(arg.xyz()[1], here.getY());
            double z = StaffLogic.coord(arg.xyz()[2], here.getZ());
            dest = new org.bukkit.Location(w, x, y, z,
                    here.getYaw(), here.getPitch());
            // Hoehe mit Toleranz um die Weltgrenzen pruefen, Ziel muss
            // innerhalb der Weltbarriere liegen.
            if (y < w.getMinHeight() - 64 || y > w.getMaxHeight() + 256
                    || !w.getWorldBorder().isInside(dest)) {
                say(s, "tp-border");
                return;
            }
            where = String.format(Locale.ROOT, "%.1f %.1f %.1f (%s)", x, y, z, w.getName());
        }
        teleport(t, dest);
        say(s, "tp-done", "player", t.getName(), "dest", where);
        // The moved player is notified only when someone else sent the command. tp-notify is built
        // here rather than in say, so only {prefix} and {dest} are filled in.
        if (!t.equals(s)) {
            String note = cfg().getString("messages.tp-notify", "");
            if (!note.isEmpty())
                t.sendMessage(ChatColor.translateAlternateColorCodes('&',
                        note.replace("{prefix}", cfg().getString("messages.prefix", ""))
                                .replace("{dest}", where)));
        }
    }

    private void tphere(CommandSender s, String[] a) {
        if (!(s instanceof Player me)) { say(s, "only-players"); return; }
        // Exactly one argument is required. There is no .others check because the sender always
        // takes part in the teleport.
        if (a.length != 1) { say(s, "usage", "usage", "/tphere <Spieler>"); return; }
        Player t = Bukkit.getPlayer(a[0]);
        if (t == null) { say(s, "not-found"); return; }
        if (t.equals(me)) { say(s, "tp-self"); return; }
        // The sender's location is read once, at the time of the command, and the teleport itself
        // runs asynchronously.
        teleport(t, me.getLocation());
        say(s, "tphere-done", "player", t.getName());
        String note = cfg().getString("messages.tp-notify", "");
        if (!note.isEmpty())
            t.sendMessage(ChatColor.translateAlternateColorCodes('&',
                    note.replace("{prefix}", cfg().getString("messages.prefix", ""))
                            .replace("{dest}", me.getName())));
    }

    private void tpall(CommandSender s, String[] a) {
        Player dest;
        if (a.length > 0) {
            // Naming another destination player needs tpall.others. Without an argument the sender
            // is the destination, which only a player can be.
            if (!s.hasPermission("awd.staff.tpall.others")) { say(s, "no-permission"); return; }
            dest = Bukkit.getPlayer(a[0]);
            if (dest == null) { say(s, "not-found"); return; }
        } else {
            if (!(s instanceof Player p)) { say(s, "only-players"); return; }
            dest = p;
        }
        int n = 0;
        for (Player o : Bukkit.getOnlinePlayers()) {
            if (o.equals(dest)) continue;
            // Every other online player is moved, including vanished players and staff. The count
            // n is what the message reports.
            teleport(o, dest.getLocation());
            n++;
        }
        say(s, "tpall-done", "count", String.valueOf(n), "dest", dest.getName());
    }

    // ---------- Items geben ----------

    private void give(CommandSender s, String cmd, String[] a) {
        Player t;
        int idx;
        if (cmd.equals("give")) {
            // /give names its target first, so the item is argument 1. /item always targets the
            // sender, so the item is argument 0.
            if (a.length < 2) { say(s, "usage", "usage", "/give <Spieler> <Item> [Anzahl]"); return; }
            t = Bukkit.getPlayer(a[0]);
            idx = 1;
        } else { // /item <Item> [Anzahl] - nur eigenes Inventar
            if (a.length < 1 || !(s instanceof Player p)) {
                say(s, "usage", "usage", "/item <Item> [Anzahl]");
                return;
            }
            t = p;
            idx = 0;
        }
        if (t == null) { say(s, "not-found"); return; }
        Material m = Material.matchMaterial(a[idx]);
        // Materials that are not items, such as some block-only types, and air are rejected.
        if (m == null || !m.isItem() || m == Material.AIR) {
            say(s, "bad-item");
            return;
        }
        int n = 1;
        if (a.length > idx + 1) {
            // The amount is clamped to 1..2304 (36 * 64, a full inventory of full stacks), so "0"
            // or "-5" gives 1. Input that is not a number is reported as bad-item.
            try { n = Math.max(1, Math.min(36 * 64, Integer.parseInt(a[idx + 1]))); }
            catch (NumberFormatException e) { say(s, "bad-item"); return; }
        }
        int left = n;
        while (left > 0) {
            // Items are added one stack at a time, up to the material's maximum stack size. For
            // example, 100 stone go in as 64 and then 36.
            int amt = Math.min(left, m.getMaxStackSize());
            // Was nicht mehr passt, wird vor die Fuesse gelegt statt vernichtet.
            for (ItemStack rest : t.getInventory().addItem(new ItemStack(m, amt)).values())
                t.getWorld().dropItemNaturally(t.getLocation(), rest);
            left -= amt;
        }
        say(s, "given", "amount", String.valueOf(n), "item",
                m.name().toLowerCase(Locale.ROOT), "player", t.getName());
    }

    // ---------- Welt & Zeit ----------

    private org.bukkit.World world(CommandSender s) {
        // The console has no world of its own, so it acts on the first world Bukkit lists.
        return s instanceof Player p ? p.getWorld() : Bukkit.getWorlds().get(0);
    }

    private void time(CommandSender s, String[] a) {
        if (a.length < 1) {
            say(s, "usage", "usage", "/time <day|noon|night|midnight|Ticks>");
            return;
        }
        // StaffLogic.time returns a negative value for input it rejects, and that is treated the
        // same as a missing argument.
        long t = StaffLogic.time(a[0]);
        if (t < 0) {
            say(s, "usage", "usage", "/time <day|noon|night|midnight|Ticks>");
            return;
        }
        // Nur den Tageszeit-Anteil setzen, den Tag-Zaehler nicht verbiegen.
        world(s).setFullTime(world(s).getFullTime() - world(s).getFullTime() % 24000 + t);
        say(s, "time", "value", a[0]);
    }

    private void weather(CommandSender s, String[] a) {
        String mode = a.length > 0 ? StaffLogic.weather(a[0]) : null;
        if (mode == null) {
            say(s, "usage", "usage", "/weather <sun|rain|storm>");
            return;
        }
        org.bukkit.World w = world(s);
        // Only "clear" turns the storm off and only "thunder" turns thunder on. Any other mode
        // StaffLogic.weather returns gives plain rain.
        w.setStorm(!mode.equals("clear"));
        w.setThundering(mode.equals("thunder"));
        say(s, "weather", "value", a[0]);
    }

    // ---------- Tab-Vervollstaendigung ----------

    @Override public java.util.List<String> onTabComplete(CommandSender s, Command cmd,
                                                          String label, String[] a) {
        // Only the last argument is used as the filter prefix, lower-cased, and matched
        // case-insensitively against each suggestion at the end.
        String prefix = a.length == 0 ? "" : a[a.length - 1].toLowerCase(Locale.ROOT);
        java.util.List<String> out = new java.util.ArrayList<>();
        switch (cmd.getName()) {
            case "gamemode" -> {
                // Bei /gms, /gmc, ... steht der Spieler an erster Stelle.
                int at = StaffLogic.fixedGamemode(label) != null ? 1 : 2;
                if (a.length == at) for (Player o : Bukkit.getOnlinePlayers()) out.add(o.getName());
                else if (a.length == 1)
                    out.addAll(java.util.List.of("survival", "creative", "adventure", "spectator"));
            }
            case "time" -> { if (a.length == 1)
                out.addAll(java.util.List.of("day", "noon", "night", "midnight")); }
            case "weather" -> { if (a.length == 1)
                out.addAll(java.util.List.of("sun", "rain", "storm")); }
            case "tp" -> {
                // Beginnt /tp mit einer Koordinate, folgen weitere Koordinaten
                // und ggf. eine Welt statt eines Spielers.
                boolean xyz = a.length >= 1 && StaffLogic.isCoord(a[0]);
                // Player names are offered for the first argument and for the second, unless the
                // first was a coordinate.
                if (a.length <= 2 && (a.length != 2 || !xyz))
                    for (Player o : Bukkit.getOnlinePlayers()) out.add(o.getName());
                // A ~ is offered for any of the first four arguments, and the prefix filter
                // removes it once the typed text no longer starts with ~.
                if (a.length <= 4) out.add("~");
                // World names are offered in the position after three coordinates: argument 4 for
                // /tp x y z, argument 5 for /tp player x y z.
                if (xyz && a.length == 4 || !xyz && a.length == 5)
                    for (org.bukkit.World w : Bukkit.getWorlds()) out.add(w.getName());
            }
            case "give", "tphere", "tpall", "fly", "heal", "feed", "god", "ungod",
                 "vanish", "invsee", "equip", "clear" -> {
                // These commands accept a player name only as the first argument, so names are
                // suggested only there.
                if (a.length == 1) for (Player o : Bukkit.getOnlinePlayers()) out.add(o.getName());
            }
            default -> {}
        }
        // An empty prefix keeps every suggestion.
        out.removeIf(c -> !c.toLowerCase(Locale.ROOT).startsWith(prefix));
        return out;
    }
}
