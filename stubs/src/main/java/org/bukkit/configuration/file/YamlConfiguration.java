/* Stand-in for the Paper server API (stubs/, see README). */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;

public class YamlConfiguration extends FileConfiguration {
    /** Eine unlesbare oder fehlende Datei ergibt eine leere Konfiguration. */
    public static YamlConfiguration loadConfiguration(File file) {
        var config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (IOException unreadable) {
            // leer lassen
        }
        return config;
    }
}
