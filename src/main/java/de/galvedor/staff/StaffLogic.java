/*
 * Turns raw command argument strings into normalized values for the gamemode, speed, time,
 * teleport and weather commands. Each parser lower-cases with Locale.ROOT and reports invalid
 * input as null, or as -1 for time, leaving messages to the caller. parseTp uses isCoord to tell
 * coordinates from player names, and coord resolves a validated coordinate against a base value.
 */
package de.galvedor.staff;

import java.util.Arrays;
import java.util.Locale;

/** Reine Parse-/Mapping-Logik der Staff-Commands, ohne Bukkit-Bezug. */
public final class StaffLogic {

    private StaffLogic() {}

    /** Gamemode aus Name, Kuerzel oder Zahl, sonst null. */
    public static String gamemode(String arg) {
        if (arg == null) {
            return null;
        }
        // Locale.ROOT keeps the matching stable where the default locale lowercases letters
        // differently, such as the Turkish I.
        return switch (arg.toLowerCase(Locale.ROOT)) {
            case "survival", "s", "0" -> "survival";
            case "creative", "c", "1" -> "creative";
            case "adventure", "a", "2" -> "adventure";
            case "spectator", "sp", "3" -> "spectator";
            default -> null;
        };
    }

    /** Gamemode aus dem Teil nach ':' (gms, gmc, gma, gmsp), sonst null. */
    public static String fixedGamemode(String label) {
        // Without a ':' indexOf returns -1, so substring(0) keeps the whole string; for example
        // "x:GMSP" becomes "gmsp", which maps to spectator. A null label throws.
        var lower = label.toLowerCase(Locale.ROOT);
        return switch (lower.substring(lower.indexOf(':') + 1)) {
            case "gms" -> "survival";
            case "gmc" -> "creative";
            case "gma" -> "adventure";
            case "gmsp" -> "spectator";
            default -> null;
        };
    }

    /** Tempo von 0 bis zur Obergrenze als Faktor (Zehntel, hoechstens 1), sonst null. */
    public static Float speed(String arg, int maxSpeed) {
        try {
            // Input must lie between 0 and maxSpeed inclusive; it is divided by ten and capped
            // at 1, so "3" gives 0.3 and "15" with a limit of 20 gives 1.0; NaN is rejected too.
            var speed = Float.parseFloat(arg);
            if (Float.isNaN(speed) || speed < 0 || speed > maxSpeed) {
                return null;
            }
            return Math.min(1f, speed / 10f);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Uhrzeit in Ticks aus Tageszeit-Namen oder Zahl, sonst -1. */
    public static long time(String arg) {
        if (arg == null) {
            return -1;
        }
        return switch (arg.toLowerCase(Locale.ROOT)) {
            case "day", "tag" -> 1000L;
            case "noon", "mittag" -> 6000L;
            case "night", "nacht" -> 13000L;
            case "midnight", "mitternacht" -> 18000L;
            default -> {
                try {
                    var ticks = Long.parseLong(arg);
                    // Numbers wrap into one day of 24000 ticks, so 30000 gives 6000; negative
                    // numbers and values outside the long range give -1.
                    yield ticks < 0 ? -1 : ticks % 24000;
                } catch (NumberFormatException e) {
                    yield -1;
                }
            }
        };
    }

    /** Geparste /teleport-Argumente. */
    public record TpArgs(String subject, String player, String[] xyz, String world) {}

    /** Koordinate: ~, ~zahl (relativ) oder Zahl, ohne d/f-Suffix. */
    public static boolean isCoord(String arg) {
        if (arg == null || arg.isEmpty()) {
            return false;
        }
        // A leading ~ marks a relative value; only one tilde is stripped, so "~~1" fails to parse.
        var number = arg.startsWith("~") ? arg.substring(1) : arg;
        if (number.isEmpty()) {
            // Only a bare "~" reaches this branch, because arg was non-empty; it stands for a zero
            // offset.
            return arg.startsWith("~");
        }
        try {
            var value = Double.parseDouble(number);
            // Double.parseDouble also accepts NaN, Infinity and type suffixes such as 1d or 2f, so
            // these are rejected here explicitly.
            return !Double.isNaN(value)
                    && !Double.isInfinite(value)
                    && !number.endsWith("d")
                    && !number.endsWith("f")
                    && !number.endsWith("D")
                    && !number.endsWith("F");
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Expects input that isCoord accepted: an absolute number is returned as is, a bare ~ returns
     * base, and ~n adds n, so "~-2.5" with base 10 gives 7.5. Other input throws
     * NumberFormatException.
     */
    public static double coord(String arg, double base) {
        if (!arg.startsWith("~")) {
            return Double.parseDouble(arg);
        }
        return arg.length() == 1 ? base : base + Double.parseDouble(arg.substring(1));
    }

    private static boolean coords(String[] args, int at) {
        // True only when three arguments exist from index at onward and all three are coordinates.
        return args.length >= at + 3 && isCoord(args[at]) && isCoord(args[at + 1]) && isCoord(args[at + 2]);
    }

    /** Ordnet die /teleport-Formen zu; eine Koordinate ist nie ein Spielername. */
    public static TpArgs parseTp(String[] args) {
        // The form is chosen by argument count, and null means the arguments fit no form. subject
        // is null when no one to move is named, player is a destination player, xyz holds three
        // coordinate strings and world is an optional world name.
        return switch (args.length) {
            // /tp <spieler>
            case 1 -> isCoord(args[0]) ? null : new TpArgs(null, args[0], null, null);
            // /tp <wer> <zu wem>
            case 2 -> isCoord(args[0]) || isCoord(args[1]) ? null : new TpArgs(args[0], args[1], null, null);
            // /tp <x y z>: exactly three coordinates, with no subject and no world.
            case 3 -> coords(args, 0) ? new TpArgs(null, null, Arrays.copyOfRange(args, 0, 3), null) : null;
            case 4 -> {
                if (isCoord(args[0])) { // /tp <x y z> <welt>
                    yield coords(args, 0) ? new TpArgs(null, null, Arrays.copyOfRange(args, 0, 3), args[3]) : null;
                }
                // /tp <ziel> <x y z>
                yield coords(args, 1) ? new TpArgs(args[0], null, Arrays.copyOfRange(args, 1, 4), null) : null;
            }
            // /tp <ziel> <x y z> <welt>: the target must not look like a coordinate, so "1 2 3 4
            // w" is rejected.
            case 5 -> !isCoord(args[0]) && coords(args, 1)
                    ? new TpArgs(args[0], null, Arrays.copyOfRange(args, 1, 4), args[4])
                    : null;
            // No arguments, or more than five, never match.
            default -> null;
        };
    }

    /** Wetter aus Namen (auch deutsch), sonst null. */
    public static String weather(String arg) {
        if (arg == null) {
            return null;
        }
        // English and German synonyms collapse to the three names clear, rain and thunder.
        return switch (arg.toLowerCase(Locale.ROOT)) {
            case "sun", "clear", "sonne" -> "clear";
            case "rain", "regen" -> "rain";
            case "storm", "thunder", "gewitter" -> "thunder";
            default -> null;
        };
    }
}
