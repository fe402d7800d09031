/* Reading and writing the gzip NBT player files behind the offline /invsee and /equip views. */
package de.galvedor.staff;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayerDataTest {
    @TempDir Path dir;

    /**
     * Every call writes the same p.dat, replacing the file before.
     */
    private Path file(byte[] bytes) throws IOException {
        return Files.write(dir.resolve("p.dat"), bytes);
    }

    /** A gzip stream of a compound root named "" whose first entry is what body writes. */
    private Path raw(byte rootType, byte[] body) throws IOException {
        var bytes = new ByteArrayOutputStream();
        try (var out = new DataOutputStream(new GZIPOutputStream(bytes))) {
            out.writeByte(rootType);
            out.writeUTF("");
            out.write(body);
        }
        return file(bytes.toByteArray());
    }

    @Test void aWrittenTreeReadsBackEqual() throws IOException {
        // Entries of thirteen kinds, including an empty list of compounds and a nested compound.
        var tree = new LinkedHashMap<String, Object>();
        tree.put("b", (byte) 1);
        tree.put("s", (short) 2);
        tree.put("i", 3);
        tree.put("l", 4L);
        tree.put("f", 5f);
        tree.put("d", 6.0);
        tree.put("ba", new byte[] {7});
        tree.put("str", "acht");
        tree.put("list", new PlayerData.TagList((byte) 8, List.of("neun")));
        tree.put("empty", new PlayerData.TagList((byte) 10, List.of()));
        tree.put("c", Map.of("x", 10));
        tree.put("ia", new int[] {11});
        tree.put("la", new long[] {12});
        byte[] bytes = PlayerData.write(tree);
        var back = PlayerData.read(file(bytes));
        // Key order survives the round trip.
        assertEquals(tree.keySet().stream().toList(), back.keySet().stream().toList());
        assertEquals(tree.get("list"), back.get("list"));
        assertArrayEquals(new long[] {12}, (long[]) back.get("la"));
        // Writing the read tree again gives identical bytes, so tag types such as byte and short
        // are kept, not widened.
        assertArrayEquals(bytes, PlayerData.write(back));
    }

    @Test void fileTriesPlayersDataBeforePlayerdata() throws IOException {
        var id = UUID.randomUUID();
        // With neither folder present, the lookup gives null.
        assertNull(PlayerData.file(dir, id));
        var old = Files.createDirectories(dir.resolve("playerdata")).resolve(id + ".dat");
        Files.write(old, new byte[0]);
        assertEquals(old, PlayerData.file(dir, id));
        var now = Files.createDirectories(dir.resolve("players/data")).resolve(id + ".dat");
        Files.write(now, new byte[0]);
        // Once both exist, players/data is chosen over playerdata.
        assertEquals(now, PlayerData.file(dir, id));
    }

    @Test void brokenFilesAreRefused() throws IOException {
        assertThrows(IOException.class, () -> PlayerData.read(raw((byte) 9, new byte[0])), "root not a compound");
        // a byte array entry "a" of length -1
        assertThrows(IOException.class, () -> PlayerData.read(raw((byte) 10, new byte[] {7, 0, 1, 'a', -1, -1, -1, -1})));
        // An empty byte list is wrapped in 600 further lists. write accepts the depth but read
        // refuses it.
        Object deep = new PlayerData.TagList((byte) 1, List.of());
        for (int i = 0; i < 600; i++) deep = new PlayerData.TagList((byte) 9, List.of(deep));
        var tooDeep = PlayerData.write(Map.of("deep", deep));
        assertThrows(IOException.class, () -> PlayerData.read(file(tooDeep)));
    }
}
