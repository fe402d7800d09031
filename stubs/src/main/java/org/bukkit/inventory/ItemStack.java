/* Stand-in for the Paper server API (stubs/, see README): a stack of one material; reads the gzip
 * NBT item blobs of a player file with adventure-nbt. */
package org.bukkit.inventory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import net.kyori.adventure.nbt.BinaryTagIO;
import org.bukkit.Material;

public class ItemStack {
    private final Material type;
    int amount;

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }

    public int getAmount() { return amount; }

    @Override public ItemStack clone() { return new ItemStack(type, amount); }

    /** Ein Item aus "id" und "count"; eine id ohne Material wirft. */
    public static ItemStack deserializeBytes(byte[] bytes) {
        try {
            var tag = BinaryTagIO.reader().read(new ByteArrayInputStream(bytes), BinaryTagIO.Compression.GZIP);
            var type = Material.matchMaterial(tag.getString("id"));
            if (type == null) throw new IllegalArgumentException("unbekanntes Item " + tag.getString("id"));
            return new ItemStack(type, tag.getInt("count", 1));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override public String toString() { return type + " x" + amount; }
}
