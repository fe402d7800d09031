/*
 * Reads a gzip-compressed NBT player file from a world folder into a tree of plain Java values and
 * writes such trees back as gzip NBT. Reading and writing share one mapping: compounds become
 * insertion-ordered maps keyed by tag name, lists become TagList records that carry their element
 * type, and numbers, strings and arrays become their boxed or array Java types. value() builds
 * this mapping, and typeOf() and payload() reverse it. slots() and equipment() pick item compounds
 * out of a parsed tree, and itemBytes() turns one item into a standalone blob stamped with the
 * source file's DataVersion.
 */
package de.galvedor.staff;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** NBT-Daten (players/data/<uuid>.dat) des offline geladenen Spielers. */
final class PlayerData {

    /**
     * Named tag type ids used both when parsing and when writing; the other ids (1, 6, 8, 10, 12)
     * appear as literals in the switches below.
     */
    static final byte SHORT = 2, INT = 3, LONG = 4, FLOAT = 5, BYTE_ARRAY = 7, LIST = 9, INT_ARRAY = 11;

    private PlayerData() {}

    /** Wert/Typ einer TAG_Liste. */
    record TagList(byte type, List<Object> values) {}

    /** Spielerdatei des Spielers, falls vorhanden, sonst null. */
    static Path file(Path world, UUID uuid) {
        // Tries players/data before playerdata, so if both folders hold a file for the uuid the
        // first one wins; null means neither exists as a regular file.
        for (String f : new String[] {"players/data", "playerdata"}) {
            Path file = world.resolve(f).resolve(uuid + ".dat");
            if (Files.isRegularFile(file)) {
                return file;
            }
        }
        return null;
    }

    /** Liest eine Spielerdatei in den roh geparsten Baum (unbekannte Tags gehen nicht verloren). */
    static Map<String, Object> read(Path file) throws IOException {
        // The raw stream is declared as its own resource so it is still closed if the
        // GZIPInputStream constructor throws while reading the gzip header.
        try (InputStream raw = Files.newInputStream(file);
                var in = new DataInputStream(new GZIPInputStream(raw))) {
            // The root must be a compound, the same id 10 that value() hands to compound();
            // anything else is rejected before any payload is read.
            if (in.readByte() != 10) {
                throw new IOException("keine Spielerdatei");
            }
            // The root tag's name is read and discarded; write() emits an empty name in its place.
            in.readUTF();
            // The root starts at depth 0, so nested values are counted from 1 upward against the
            // limit in value().
            return compound(in, 0);
        }
    }

    /** Slot-Tag -> Eintrag einer Item-Liste (Inventory, Enderkiste). */
    static Map<Integer, Map<String, Object>> slots(Map<String, Object> tag, String key) {
        // Keeps the order in which the items appear in the list.
        var slots = new LinkedHashMap<Integer, Map<String, Object>>();
        if (tag.get(key) instanceof TagList list) {
            for (var entry : list.values()) {
                // Entries that are not compounds or lack a numeric Slot are skipped. The Slot is
                // masked with 255, so a stored byte of -1 becomes key 255 rather than a negative
                // key. A duplicate slot keeps the later entry.
                if (entry instanceof Map<?, ?> item && item.get("Slot") instanceof Number slot) {
                    slots.put(slot.intValue() & 255, cast(item));
                }
            }
        }
        return slots;
    }

    /** Ausruestungsteil aus equipment.<slot>, sonst null. */
    static Map<String, Object> equipment(Map<String, Object> tag, String slot) {
        // Returns null both when there is no equipment compound and when the slot is missing or is
        // not a compound.
        return tag.get("equipment") instanceof Map<?, ?> eq
                && eq.get(slot) instanceof Map<?, ?> item ? cast(item) : null;
    }

    /** Item zu einem in sich geschlossenen Stack-Blob (NBT plus DataVersion). */
    static byte[] itemBytes(Map<String, Object> item, Map<String, Object> from) throws IOException {
        // Works on a shallow copy so the caller's item keeps its Slot; nested maps are still
        // shared with the original.
        var copy = new LinkedHashMap<>(item);
        copy.remove("Slot");
        // If from has no DataVersion, this stores null, and payload() then leaves the key out of
        // the output.
        copy.put("DataVersion", from.get("DataVersion"));
        return write(copy);
    }

    /** Schreibt einen roh geparsten Baum wieder als gzip-NBT. */
    static byte[] write(Map<String, Object> tag) throws IOException {
        var bytes = new ByteArrayOutputStream();
        try (var out = new DataOutputStream(new GZIPOutputStream(bytes))) {
            // Mirrors read(): the compound type id and an empty root name, then the entries,
            // closed by the end byte that payload() writes.
            out.writeByte(10);
            out.writeUTF("");
            payload(out, tag);
        }
        // Read only after the try block has closed the GZIP stream, because closing writes the
        // gzip trailer; reading earlier would give truncated data.
        return bytes.toByteArray();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cast(Map<?, ?> item) {
        // Unchecked cast; the keys are strings only because compound() builds the maps that way.
        return (Map<String, Object>) item;
    }

    private static Map<String, Object> compound(DataInput in, int depth) throws IOException {
        var map = new LinkedHashMap<String, Object>();
        byte type;
        // Reads entries until end tag 0; each entry is a type byte, a name and a payload. A
        // repeated name overwrites the earlier value but keeps its first position in the map.
        while ((type = in.readByte()) != 0) {
            map.put(in.readUTF(), value(in, type, depth + 1));
        }
        return map;
    }

    /** Laengenpraefix von Listen und Arrays, begrenzt gegen beschaedigte Dateien. */
    private static int length(DataInput in) throws IOException {
        // Caps every list and array at 2,000,000 elements, so a corrupt length cannot make the
        // reader allocate a huge array before it reaches end of stream.
        var length = in.readInt();
        if (length < 0 || length > 2_000_000) {
            throw new IOException("Datei beschaedigt");
        }
        return length;
    }

    private static Object value(DataInput in, byte type, int depth) throws IOException {
        // Depth grows by one per compound entry and per list element, so nesting deeper than 512
        // levels fails with an IOException instead of overflowing the stack.
        if (depth > 512) {
            throw new IOException("Datei zu tief verschachtelt");
        }
        return switch (type) {
            case 1 -> in.readByte();
            case SHORT -> in.readShort();
            case INT -> in.readInt();
            case LONG -> in.readLong();
            case FLOAT -> in.readFloat();
            case 6 -> in.readDouble();
            case BYTE_ARRAY -> {
                var array = new byte[length(in)];
                in.readFully(array);
                yield array;
            }
            case 8 -> in.readUTF();
            case LIST -> {
                // The element type is kept in TagList even for empty lists so write() can
                // reproduce it; element type 0 with a nonzero count ends in the default branch.
                var elementType = in.readByte();
                var count = length(in);
                var values = new ArrayList<Object>();
                for (var i = 0; i < count; i++) {
                    values.add(value(in, elementType, depth + 1));
                }
                yield new TagList(elementType, values);
            }
            // Passes the caller's depth unchanged because compound() already adds one per entry.
            case 10 -> compound(in, depth);
            case INT_ARRAY -> {
                var array = new int[length(in)];
                for (var i = 0; i < array.length; i++) {
                    array[i] = in.readInt();
                }
                yield array;
            }
            case 12 -> {
                var array = new long[length(in)];
                for (var i = 0; i < array.length; i++) {
                    array[i] = in.readLong();
                }
                yield array;
            }
            default -> throw new IOException("unbekannter NBT-Typ " + type);
        };
    }

    /**
     * Maps a Java value back to its tag id; only the types value() produces are accepted, and
     * anything else, including null, throws.
     */
    private static byte typeOf(Object value) {
        return switch (value) {
            case Byte v -> 1;
            case Short v -> SHORT;
            case Integer v -> INT;
            case Long v -> LONG;
            case Float v -> FLOAT;
            case Double v -> 6;
            case byte[] v -> BYTE_ARRAY;
            case String v -> 8;
            case TagList v -> LIST;
            case Map<?, ?> v -> 10;
            case int[] v -> INT_ARRAY;
            case long[] v -> 12;
            case null, default -> throw new IllegalArgumentException("kein NBT-Wert: " + value);
        };
    }

    private static void payload(DataOutput out, Object value) throws IOException {
        switch (value) {
            case Byte v -> out.writeByte(v);
            case Short v -> out.writeShort(v);
            case Integer v -> out.writeInt(v);
            case Long v -> out.writeLong(v);
            case Float v -> out.writeFloat(v);
            case Double v -> out.writeDouble(v);
            case byte[] v -> {
                out.writeInt(v.length);
                out.write(v);
            }
            case String v -> out.writeUTF(v);
            // The element type comes from the record, not from the entries, so each entry is
            // written as a bare payload with no type byte of its own.
            case TagList v -> {
                out.writeByte(v.type());
                out.writeInt(v.values().size());
                for (var entry : v.values()) {
                    payload(out, entry);
                }
            }
            case Map<?, ?> v -> {
                for (var entry : v.entrySet()) {
                    if (entry.getValue() == null) {
                        continue; // null-Werte werden nicht geschrieben
                    }
                    out.writeByte(typeOf(entry.getValue()));
                    // The cast holds for parsed trees because compound() only creates string keys.
                    out.writeUTF((String) entry.getKey());
                    payload(out, entry.getValue());
                }
                // End tag that closes the compound, matching the loop condition in compound().
                out.writeByte(0);
            }
            case int[] v -> {
                out.writeInt(v.length);
                for (var x : v) {
                    out.writeInt(x);
                }
            }
            case long[] v -> {
                out.writeInt(v.length);
                for (var x : v) {
                    out.writeLong(x);
                }
            }
            // Null and unmatched values write nothing here; inside a compound, null is skipped
            // earlier and typeOf() throws first for unknown types.
            case null, default -> {
            }
        }
    }
}
