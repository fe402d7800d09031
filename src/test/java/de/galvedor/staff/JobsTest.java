/*
 * One short test a job of shared/JOBS.md, run as the README's start joins the add-on: a fresh
 * stand-in server in a temporary folder, StaffAddon enabled through the core stand-in, console
 * lines fed in, and the printed lines and the players' state read back.
 */
package de.galvedor.staff;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Console;

class JobsTest {
    /**
     * Several run calls in one test share this folder, so config.yml, pending-gamemodes.yml and
     * god.yml written by one run are read by the next; that is how the tests reproduce a restart.
     */
    @TempDir Path dir;

    /** Runs the lines after "join Alex" and "perm Alex *" and returns what the console printed. */
    private String admin(String... lines) throws Exception {
        // Alex joins and gets the "*" node before the given lines, so the commands below run with
        // full rights. With no lines, the script only does these two steps.
        return run(String.join("\n", "join Alex", "perm Alex *", String.join("\n", lines)));
    }

    private String run(String lines) throws Exception {
        var bytes = new ByteArrayOutputStream();
        Console.run(dir, new BufferedReader(new StringReader(lines)), new PrintStream(bytes, true, UTF_8),
                StaffAddon.class.getName());
        String out = bytes.toString(UTF_8);
        // An "error:" line fails the test at once, with the whole output as the message, even when
        // the test's own assertions would pass.
        assertFalse(out.contains("error:"), out);
        return out;
    }

    private File data(String name) {
        // This is the add-on's data folder under dir: the core's name, then the add-on's simple
        // class name.
        return dir.resolve("plugins/GalveDor-Core/StaffAddon/" + name).toFile();
    }

    private void config(String path, Object value) throws Exception {
        // loadConfiguration on a missing file gives an empty configuration. Calling this before
        // any run would save a config.yml holding only this key, and AddonContext would then not
        // copy the bundled defaults. So each test runs the add-on once before editing.
        var config = YamlConfiguration.loadConfiguration(data("config.yml"));
        // A null value removes the key, which the messages test uses to check a missing message
        // alongside an empty one.
        config.set(path, value);
        config.save(data("config.yml"));
    }

    private static UUID uuid(String name) {
        // This builds the offline-mode id from "OfflinePlayer:" plus the name. Bob's player file
        // and the pending and god entries are looked up by it, so it must match the id the joining
        // player gets.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(UTF_8));
    }

    private static Map<String, Object> item(int slot, String id, int count) {
        var item = new LinkedHashMap<String, Object>();
        // The byte cast makes write emit Slot as a byte tag, as NBT stores it, rather than an int.
        item.put("Slot", (byte) slot);
        item.put("id", id);
        item.put("count", count);
        return item;
    }

    /** Bob's player file: diamonds in the hotbar slot 2 (selected), stone in slot 9, torches in slot
     *  35, an unreadable item in slot 3, a helmet and a shield worn. */
    private void bobFile(String folder) throws Exception {
        var root = new LinkedHashMap<String, Object>();
        root.put("DataVersion", 4189);
        root.put("SelectedItemSlot", 2);
        // Tag type 10 makes Inventory a list of compounds. The slots are out of order and include
        // one unknown id, which the offline view leaves out and counts.
        root.put("Inventory", new PlayerData.TagList((byte) 10, List.of(item(2, "minecraft:diamond", 5),
                item(9, "minecraft:stone", 7), item(3, "minecraft:no_such_item", 1), item(35, "minecraft:torch", 2))));
        // Head and shield both carry Slot 0 yet land at different view slots, so worn items are
        // placed by their key in the equipment compound.
        root.put("equipment", Map.of("head", item(0, "minecraft:diamond_helmet", 1),
                "offhand", item(0, "minecraft:shield", 1)));
        // The folder is "playerdata" or "players/data", the two places PlayerData.file looks in
        // under the world folder.
        Path file = dir.resolve("world").resolve(folder).resolve(uuid("Bob") + ".dat");
        Files.createDirectories(file.getParent());
        Files.write(file, PlayerData.write(root));
    }

    @Test void enableRegistersSwitchedOnCommandsAndDisableClosesViews() throws Exception {
        // The first run creates config.yml from the bundled defaults, so the edits below change a
        // full file.
        admin();
        config("commands.god", false);
        config("commands.equip", false);
        // This run starts with god and equip switched off; /ausruestung is refused along with
        // /equip, as its alias.
        String out = admin("/god Alex", "/ungod Alex", "as Alex /ausruestung Alex", "/gms Alex", "/v Alex",
                "as Alex /invsee Alex", "state Alex");
        // Switched-off commands are not registered, so the server's unknown-command reply appears
        // for /god, /ungod and the alias alike.
        assertTrue(out.contains("Unknown command: /god") && out.contains("Unknown command: /ungod")
                && out.contains("Unknown command: /ausruestung"), out);
        assertTrue(out.contains("Spielmodus von Alex: survival") && out.contains("Vanish fuer Alex"), out);
        assertEquals(5, out.lines().filter(l -> l.startsWith("[Alex]") || l.startsWith("[console]")).count(), out);
        config("commands.equip", true);
        // Equip is switched back on for a new run, and Alex opens his own equipment.
        admin("as Alex /equip Alex");
        // Bukkit still answers from the last run's server after Console.run returns, so Alex's top
        // inventory at the end can be checked.
        assertEquals(41, Bukkit.getPlayerExact("Alex").getOpenInventory().getTopInventory().getSize());
    }

    @Test void messagesFillPrefixPlaceholdersAndColoursAndSkipEmptyOnes() throws Exception {
        // The prefix §8[§6Staff§8] §7 comes before the healed text, with the name filled in and &
        // codes turned into section signs.
        assertTrue(admin("/heal Alex").contains("[console] \u00a78[\u00a76Staff\u00a78] \u00a77Alex wurde geheilt."));
        config("messages.healed", "");
        config("messages.fed", null);
        String out = admin("/heal Alex", "/feed Alex");
        // With one message empty and the other removed, neither /heal nor /feed prints anything to
        // the console.
        assertFalse(out.contains("[console]"), out);
    }

    @Test void gamemodeByNameLetterNumberWithPermissionsAndErrors() throws Exception {
        // Bob holds the base node and only the creative node, so /gm 1 works while /gm a and /gm c
        // Alex each give the permission error, two lines in all. From the console, spectator by
        // full name works, Nobody is unknown, and 7 is none of 0 to 3, so the usage is shown.
        String out = run("""
                join Alex
                join Bob
                perm Bob awd.staff.gamemode
                perm Bob awd.staff.gamemode.creative
                as Bob /gm 1
                as Bob /gm a
                as Bob /gm c Alex
                /gm spectator Alex
                /gmsp Nobody
                /gm 7
                state Bob
                state Alex
                """);
        assertTrue(out.contains("[Bob] \u00a78[\u00a76Staff\u00a78] \u00a77Spielmodus von Bob: creative"), out);
        assertEquals(2, out.lines().filter(l -> l.contains("Dazu fehlt dir die Berechtigung.")).count(), out);
        assertTrue(out.contains("Spielmodus von Alex: spectator") && out.contains("Unbekannter Spieler: Nobody")
                && out.contains("Benutzung: \u00a7e/gamemode"), out);
        // The state lines confirm the modes actually set, not just the replies.
        assertTrue(out.contains("Bob online, CREATIVE") && out.contains("Alex online, SPECTATOR"), out);
    }

    @Test void gamemodeForOfflinePlayerIsSetAfterNextJoinAlsoAfterRestart() throws Exception {
        // Bob joins and quits once so the server knows his name while he is offline.
        String out = run("join Bob\nquit Bob\n/gm creative Bob");
        assertTrue(out.contains("Bob ist offline, Spielmodus creative"), out);
        // The pending mode is kept under Bob's id in pending-gamemodes.yml.
        assertTrue(Files.readString(data("pending-gamemodes.yml").toPath()).contains(uuid("Bob").toString()));
        out = run("join Bob\nstate Bob\ntick\nstate Bob");
        // In the next run, the state right after joining still shows survival and only the one
        // after a tick shows creative. So the mode is applied a tick after join, and the entry is
        // then removed.
        assertTrue(out.indexOf("Bob online, SURVIVAL") < out.indexOf("Bob online, CREATIVE"), out);
        assertFalse(Files.readString(data("pending-gamemodes.yml").toPath()).contains(uuid("Bob").toString()));
    }

    @Test void flyTogglesAllowedFlightAndOffEndsFlying() throws Exception {
        // The first /fly allows flight, and flying is switched on by hand. The console's /fly Alex
        // then turns both off: allow-flight false and flying false.
        String out = admin("as Alex /fly", "flying Alex on", "state Alex", "/fly Alex", "state Alex");
        assertTrue(out.contains("allow-flight true, flying true") && out.contains("allow-flight false, flying false"), out);
        assertTrue(out.contains("Fliegen fuer Alex \u00a7caus"), out);
    }

    @Test void healRestoresMaxHealthAndFood() throws Exception {
        // Fall damage and hunger come first, so the full values afterwards come from /heal.
        String out = admin("damage Alex fall", "hunger Alex", "as Alex /heal", "state Alex");
        assertTrue(out.contains("health 20.0 of 20.0, food 20,"), out);
    }

    @Test void feedFillsFoodAndSaturation() throws Exception {
        // Saturation is filled to 20.0 as well; Bob untouched in the tp test shows 5.0.
        String out = admin("hunger Alex", "/feed Alex", "state Alex");
        assertTrue(out.contains("food 20, saturation 20.0") && out.contains("Alex wurde gesaettigt."), out);
    }

    @Test void godBlocksDamageAndHungerSurvivesRestartAndIsDroppedWithoutPermission() throws Exception {
        String out = admin("as Alex /god", "damage Alex zombie", "hunger Alex");
        // While god mode is on, both the zombie hit and the hunger loss print cancelled.
        assertEquals(2, out.lines().filter(l -> l.equals("cancelled")).count(), out);
        // In this run Alex has only awd.staff.god, not "*". God mode is back from god.yml on join,
        // so the first fall is cancelled. After losing the node and rejoining, god mode is
        // dropped: the fall brings health to 16.0 and god.yml loses his id.
        out = run("perm Alex awd.staff.god\njoin Alex\ndamage Alex fall\nunperm Alex awd.staff.god\nquit Alex\njoin Alex\n"
                + "damage Alex fall");
        assertTrue(out.contains("cancelled") && out.contains("health 16.0"), out);
        assertFalse(Files.readString(data("god.yml").toPath()).contains(uuid("Alex").toString()));
        // /ungod ends it within a run, so the fall lands again.
        out = admin("as Alex /god", "as Alex /ungod", "damage Alex fall");
        assertTrue(out.contains("Gottmodus fuer Alex \u00a7caus") && out.contains("health 16.0"), out);
    }

    @Test void speedSetsFlyOrWalkSpeedInTenths() throws Exception {
        // Walk speed 5 gives 0.5 and fly speed 3 gives 0.3. 11 exceeds the limit of 10, and x and
        // NaN are no numbers, so each of the three prints the usage; NaN is not taken as a float.
        String out = admin("as Alex /walkspeed 5", "as Alex /fly", "flying Alex on", "as Alex /flyspeed 3",
                "as Alex /speed 11", "as Alex /speed x", "as Alex /speed NaN", "state Alex");
        assertTrue(out.contains("fly-speed 0.3, walk-speed 0.5") && out.contains("Tempo auf 3 gesetzt."), out);
        assertEquals(3, out.lines().filter(l -> l.contains("Benutzung: \u00a7e/speed <0-10>")).count(), out);
    }

    @Test void vanishHidesFromPlayersMobsAndPing() throws Exception {
        // Carl may see vanished players, Bob and Dave may not. Dave joins after the vanish, so
        // hiding also covers later joiners.
        String out = admin("join Bob", "join Carl", "perm Carl awd.staff.vanish.see", "mob Alex", "as Alex /v",
                "join Dave", "state Alex", "mob Alex", "damage Alex zombie", "damage Alex skeleton", "damage Alex tnt",
                "damage Alex Bob", "ping", "perm Bob awd.staff.vanish.see", "tick 40", "state Alex", "quit Alex",
                "join Alex", "state Alex");
        // targeted by 0 means the mob set on Alex before the vanish no longer targets him.
        assertTrue(out.contains("hidden from [Bob, Dave], targeted by 0"), out);
        assertTrue(out.contains("affects-spawning false, sleeping-ignored true, collidable false"), out);
        // The hits by zombie, skeleton, TNT and Bob are all cancelled, four lines.
        assertEquals(4, out.lines().filter(l -> l.equals("cancelled")).count(), out);
        // The ping counts and lists three of the four online players, leaving out Alex.
        assertTrue(out.contains("health 16.0") && out.contains("ping: 3 [Bob, Carl, Dave]"), out);
        // After Bob gets the see node and 40 ticks pass, Alex is shown to him; only Dave still
        // cannot see him.
        assertTrue(out.contains("hidden from [Dave], targeted by 0"), out);
        // Leaving while vanished prints no leave message.
        assertFalse(out.contains("Alex left the game"), out);
        // Without vanish-persist, Alex comes back visible and his join message is shown.
        assertTrue(out.contains("Alex joined the game\n> state Alex\nAlex online, SURVIVAL") && out.contains("hidden from []"), out);
        config("vanish-persist", true);
        // With vanish-persist, no joined line appears between the two prompts. Bob, who lacks the
        // see node in this new run, is hidden from.
        out = admin("as Alex /v", "quit Alex", "join Alex", "join Bob", "state Alex");
        assertTrue(out.contains("> join Alex\n> join Bob") && out.contains("hidden from [Bob]"), out);
    }

    @Test void invseeOpensTheLiveInventoryOfAnOnlinePlayer() throws Exception {
        // The view is Bob's live inventory, so the click in slot 0 moves the stone into Alex's
        // inventory instead of being cancelled.
        String out = admin("join Bob", "/give Bob stone 3", "as Alex /invsee Bob", "click Alex 0", "state Alex", "state Bob");
        assertTrue(out.contains("moved") && out.contains("Alex inventory {0=STONE x3}") && out.contains("Bob inventory {}"), out);
    }

    @Test void invseeOfAnOfflinePlayerShowsTheSavedFile() throws Exception {
        bobFile("playerdata");
        // Bob and Carl join and quit so they are known offline; only Bob has a player file.
        String out = admin("join Bob", "quit Bob", "join Carl", "quit Carl", "as Alex /invsee Bob", "state Alex",
                "as Alex /invsee Carl");
        // Main slots 9 to 35 show at 0 to 26, and hotbar slots 0 to 8 at 27 to 35. So stone from 9
        // is at 0, torches from 35 at 26, and diamonds from 2 at 29. The helmet sits at 36 and the
        // shield at 40.
        assertTrue(out.contains("view \"Inventar von Bob (offline)\" {0=STONE x7, 26=TORCH x2, 29=DIAMOND x5, 36=DIAMOND_HELMET x1, 40=SHIELD x1}"), out);
        // The item in slot 3 is left out and reported in the note.
        assertTrue(out.contains("Gespeicherte Daten von Bob") && out.contains("1 Items waren nicht lesbar."), out);
        assertTrue(out.contains("Keine gespeicherten Daten von Carl."), out);
    }

    @Test void equipCopiesTheWornItemsOfAnOnlinePlayer() throws Exception {
        // Only worn and held items are copied: helmet at 0, boots at 3, shield at 5, and the
        // sword, given into the held first hotbar slot, at 6.
        String out = admin("join Bob", "wear Bob head diamond_helmet", "wear Bob feet diamond_boots",
                "wear Bob offhand shield", "/give Bob diamond_sword", "as Alex /ausruestung Bob", "state Alex");
        assertTrue(out.contains("view \"Ausr\u00fcstung von Bob\" {0=DIAMOND_HELMET x1, 3=DIAMOND_BOOTS x1, "
                + "5=SHIELD x1, 6=DIAMOND_SWORD x1}"), out);
        assertTrue(out.contains("Ausruestung von Bob."), out);
    }

    @Test void equipOfAnOfflinePlayerTakesTheSelectedHotbarSlot() throws Exception {
        bobFile("players/data");
        String out = admin("join Bob", "quit Bob", "as Alex /equip Bob", "state Alex");
        // SelectedItemSlot 2 picks the diamonds in hotbar slot 2 as the held item at 6. Stone and
        // torches are not equipment and stay out.
        assertTrue(out.contains("view \"Ausr\u00fcstung von Bob (offline)\" {0=DIAMOND_HELMET x1, 5=SHIELD x1, 6=DIAMOND x5}"), out);
    }

    @Test void readOnlyViewsRefuseClicksAndDrags() throws Exception {
        // Slot 0 lies in the view and slot 12 in Alex's own inventory below it. Both clicks and
        // the drag are cancelled, three lines, and neither side changes.
        String out = admin("join Bob", "wear Bob head diamond_helmet", "as Alex /equip Bob", "click Alex 0", "click Alex 12",
                "drag Alex 4 stone", "state Alex");
        assertEquals(3, out.lines().filter(l -> l.equals("cancelled")).count(), out);
        assertTrue(out.contains("{0=DIAMOND_HELMET x1}") && out.contains("Alex inventory {}"), out);
    }

    @Test void clearEmptiesTheInventory() throws Exception {
        // The 70 stone take two stacks (64 and 6), and a helmet is worn; after /ci the state lists
        // nothing.
        String out = admin("/give Alex stone 70", "wear Alex head diamond_helmet", "/ci Alex", "state Alex");
        assertTrue(out.contains("Inventar von Alex geleert.") && out.contains("Alex inventory {}"), out);
    }

    @Test void giveStacksClampsDropsAndRefusesBadItems() throws Exception {
        String out = admin("as Alex /i ender_pearl 40", "/give Alex minecraft:DIAMOND 5000", "/give Alex dirt 0",
                "/give Alex water", "/give Alex nothing", "/give Alex stone x", "state Alex", "world");
        // Ender pearls stack to 16, so 40 fill 16, 16 and 8.
        assertTrue(out.contains("{0=ENDER_PEARL x16, 1=ENDER_PEARL x16, 2=ENDER_PEARL x8, 3=DIAMOND x64,"), out);
        // The 5000 diamonds are cut to 2304. After the pearls, 33 of 36 slots are free, so 33 × 64
        // = 2112 fit and 192 drop as three stacks. Dirt with count 0 is given as one and drops, as
        // the inventory is full.
        assertTrue(out.contains("2304x diamond an Alex") && out.contains("dropped [DIAMOND x64, DIAMOND x64, DIAMOND x64, DIRT x1]"), out);
        // water, nothing and the count x each give one line.
        assertEquals(3, out.lines().filter(l -> l.contains("Unbekanntes Item")).count(), out);
    }

    @Test void timeKeepsTheDayCounter() throws Exception {
        // After 30000 ticks the world is in its second day, which starts at 24000. mitternacht
        // (18000) gives 24000 + 18000 = 42000, 1000 gives 25000, and later is no time, so the
        // usage is shown.
        String out = run("tick 30000\n/time mitternacht\nworld\n/time 1000\nworld\n/time later\nworld");
        assertTrue(out.contains("time 42000") && out.contains("time 25000") && out.contains("Zeit auf 1000 gesetzt.")
                && out.contains("Benutzung"), out);
    }

    @Test void weatherSetsStormAndThunder() throws Exception {
        // gewitter sets storm and thunder, sun clears both, and rain sets storm alone.
        String out = run("/weather gewitter\nworld\n/weather sun\nworld\n/weather rain\nworld world");
        assertTrue(out.contains("storm true, thunder true") && out.contains("storm false, thunder false")
                && out.contains("storm true, thunder false") && out.contains("Wetter auf gewitter gesetzt."), out);
    }

    @Test void broadcastUsesTheFormat() throws Exception {
        // &a becomes §a and the text follows the format §c[Rundruf] §f; /bcast without text prints
        // the usage.
        String out = run("/bc Hallo &aalle\n/bcast");
        assertTrue(out.contains("[broadcast] \u00a7c[Rundruf] \u00a7fHallo \u00a7aalle") && out.contains("/broadcast <Text>"), out);
    }

    @Test void tpInItsFiveFormsWithItsErrors() throws Exception {
        String out = admin("join Bob", "/tp Bob 10 70 -5", "as Alex /tp Bob", "state Alex", "as Alex /tele ~1 ~ ~-2",
                "state Alex", "as Alex /tp 1 2 3 world_nether", "state Alex", "/tp Alex 100 ~ 100 world", "state Alex",
                "/tppos Bob Alex", "state Bob", "/tp 1 2 3", "as Alex /tp 0 600 0", "as Alex /tp 40000000 64 0",
                "as Alex /tp Alex", "as Alex /tp 1 2 3 mars", "as Alex /tp Nobody", "as Alex /tp 1 2");
        // ~1 ~ ~-2 from 10 70 -5 gives 11 70 -7. /tp Alex 100 ~ 100 world keeps y 2 from the
        // nether spot, and /tppos Bob Alex then brings Bob to that same spot.
        assertTrue(out.contains("at 10.0 70.0 -5.0 in world") && out.contains("at 11.0 70.0 -7.0 in world")
                && out.contains("at 1.0 2.0 3.0 in world_nether") && out.contains("at 100.0 2.0 100.0 in world,")
                && out.contains("Bob online, SURVIVAL") && out.contains("[Bob] \u00a78[\u00a76Staff\u00a78] \u00a77Du wurdest nach 10.0 70.0 -5.0 (world) teleportiert."), out);
        assertTrue(out.contains("[Bob] \u00a78[\u00a76Staff\u00a78] \u00a77Du wurdest nach Alex teleportiert.")
                && out.contains("Bob online, SURVIVAL, allow-flight false, flying false, fly-speed 0.1, walk-speed 0.2, "
                + "health 20.0 of 20.0, food 20, saturation 5.0, fire 0, at 100.0 2.0 100.0 in world,"), out);
        // Only the console's teleport notifies Alex; his own teleports do not.
        assertEquals(1, out.lines().filter(l -> l.startsWith("[Alex] \u00a78[\u00a76Staff\u00a78] \u00a77Du wurdest")).count(), out);
        assertTrue(out.contains("Nur fuer Spieler.") && out.contains("ausserhalb der Welt") && out.contains("zu sich selbst")
                && out.contains("Unbekannte Welt: mars") && out.contains("Spieler nicht gefunden.")
                && out.contains("Benutzung: \u00a7e/tp <Spieler>"), out);
        // Both y 600 and x 40000000 lie outside the world.
        assertEquals(2, out.lines().filter(l -> l.contains("ausserhalb der Welt")).count(), out);
    }

    @Test void tphereBringsThePlayerToTheSender() throws Exception {
        // Bob goes to where Alex stands and is told whom he was brought to.
        String out = admin("join Bob", "as Alex /tp 5 70 5", "as Alex /tph Bob", "state Bob");
        assertTrue(out.contains("Bob zu dir teleportiert.") && out.contains("at 5.0 70.0 5.0 in world")
                && out.contains("[Bob] \u00a78[\u00a76Staff\u00a78] \u00a77Du wurdest nach Alex teleportiert."), out);
    }

    @Test void tpallBringsEveryOtherPlayer() throws Exception {
        // Both players other than Carl go to him. From the console, /tpall without a target needs
        // a player and is refused.
        String out = admin("join Bob", "join Carl", "/tp Carl 7 70 7", "/tpall Carl", "state Alex", "/tpall");
        assertTrue(out.contains("2 Spieler zu Carl teleportiert.") && out.contains("Alex online, SURVIVAL")
                && out.contains("at 7.0 70.0 7.0 in world") && out.contains("Nur fuer Spieler."), out);
    }

    @Test void tabCompletionFiltersByThePrefix() throws Exception {
        String out = admin("join Bob", "tab Alex /gm c", "tab Alex /gmc ", "tab console /time n", "tab Alex /tp 1 2 3 world_",
                "tab Alex /weather s", "tab Alex /heal b");
        // Each completion keeps only the candidates starting with the typed prefix, ignoring case,
        // as b matches Bob.
        assertTrue(out.contains("tab: creative\n") && out.contains("tab: Alex, Bob\n") && out.contains("tab: noon, night\n")
                && out.contains("tab: world_nether\n") && out.contains("tab: sun, storm\n") && out.contains("tab: Bob\n"), out);
    }
}
