/* The parsers that the gamemode, speed, time, teleport and weather commands rest on. */
package de.galvedor.staff;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;
import org.junit.jupiter.api.Test;

class StaffLogicTest {

    @Test void gamemodeByNameLetterOrNumberInAnyLocale() {
        var before = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("tr"));
        try {
            assertEquals("creative", StaffLogic.gamemode("CREATIVE"));
        } finally {
            Locale.setDefault(before);
        }
        assertEquals("spectator", StaffLogic.gamemode("sp"));
        assertEquals("adventure", StaffLogic.gamemode("2"));
        // Numbers run 0 to 3, so 4 is no mode.
        assertNull(StaffLogic.gamemode("4"));
        assertNull(StaffLogic.gamemode(null));
    }

    @Test void fixedGamemodeFromTheLabelAfterTheColon() {
        // Only the label after a namespace colon counts, in any case; gamemode alone fixes no
        // mode.
        assertEquals("spectator", StaffLogic.fixedGamemode("x:GMSP"));
        assertEquals("survival", StaffLogic.fixedGamemode("gms"));
        assertNull(StaffLogic.fixedGamemode("gamemode"));
    }

    @Test void speedInTenthsUpToTheLimitAndAtMostOne() {
        assertEquals(0.3f, StaffLogic.speed("3", 10));
        // 15 tenths is 1.5, within the limit of 20, and is capped to 1.
        assertEquals(1f, StaffLogic.speed("15", 20));
        // 11 exceeds the limit and -1 lies below 0, so both give null.
        assertNull(StaffLogic.speed("11", 10));
        assertNull(StaffLogic.speed("-1", 10));
        assertNull(StaffLogic.speed("schnell", 10));
    }

    @Test void timeFromNamesOrTicksWrappedIntoOneDay() {
        assertEquals(18000, StaffLogic.time("Mitternacht"));
        // 30000 wraps to 30000 − 24000 = 6000; -1 marks every refused input.
        assertEquals(6000, StaffLogic.time("30000"));
        assertEquals(-1, StaffLogic.time("-5"));
        assertEquals(-1, StaffLogic.time("bald"));
        assertEquals(-1, StaffLogic.time(null));
    }

    @Test void coordinatesAbsoluteOrRelative() {
        assertTrue(StaffLogic.isCoord("~") && StaffLogic.isCoord("~-2.5") && StaffLogic.isCoord("4"));
        // 1d and 2F would parse as Java doubles, and NaN and Infinity as special values, yet none
        // counts as a coordinate.
        for (String bad : new String[] {"", "~~1", "1d", "2F", "NaN", "Infinity", "Alex"})
            assertFalse(StaffLogic.isCoord(bad), bad);
        // A relative offset adds to the base: 10 − 2.5 = 7.5.
        assertEquals(7.5, StaffLogic.coord("~-2.5", 10));
        assertEquals(10, StaffLogic.coord("~", 10));
        assertEquals(4, StaffLogic.coord("4", 10));
    }

    @Test void parseTpTellsTheFiveFormsApart() {
        assertEquals(new StaffLogic.TpArgs(null, "Bob", null, null), StaffLogic.parseTp(new String[] {"Bob"}));
        assertEquals(new StaffLogic.TpArgs("Alex", "Bob", null, null), StaffLogic.parseTp(new String[] {"Alex", "Bob"}));
        var xyz = StaffLogic.parseTp(new String[] {"1", "~", "3"});
        assertArrayEquals(new String[] {"1", "~", "3"}, xyz.xyz());
        assertNull(xyz.subject());
        var xyzWorld = StaffLogic.parseTp(new String[] {"1", "2", "3", "world_nether"});
        assertEquals("world_nether", xyzWorld.world());
        assertNull(xyzWorld.subject());
        var who = StaffLogic.parseTp(new String[] {"Alex", "1", "2", "3"});
        assertEquals("Alex", who.subject());
        assertNull(who.world());
        var whoWorld = StaffLogic.parseTp(new String[] {"Alex", "1", "2", "3", "world"});
        assertEquals("Alex", whoWorld.subject());
        assertEquals("world", whoWorld.world());
        // Refused: no arguments, a lone number, a number then a name, a name with two coordinates,
        // four numbers before a world, a non-numeric coordinate, and six arguments.
        for (String[] bad : new String[][] {{}, {"1"}, {"1", "Bob"}, {"Bob", "2", "3"}, {"1", "2", "3", "4", "w"},
                {"Alex", "1", "x", "3"}, {"a", "1", "2", "3", "w", "x"}})
            assertNull(StaffLogic.parseTp(bad), String.join(" ", bad));
    }

    @Test void weatherNamesAlsoInGerman() {
        assertEquals("clear", StaffLogic.weather("Sonne"));
        assertEquals("rain", StaffLogic.weather("regen"));
        assertEquals("thunder", StaffLogic.weather("storm"));
        assertNull(StaffLogic.weather("nebel"));
        assertNull(StaffLogic.weather(null));
    }
}
