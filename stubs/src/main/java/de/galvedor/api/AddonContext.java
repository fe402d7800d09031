/* Stand-in for the GalveDor-Core API (stubs/, see README): what ctx() hands an add-on. Commands,
 * permissions, listeners and tasks go to the server; config.yml and the add-on's files live in
 * plugins/GalveDor-Core/<simple class name>/. */
package de.galvedor.api;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.logging.Logger;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

public final class AddonContext {
    private final Plugin core;
    private final File dataFolder;
    private final FileConfiguration config;
    private final Logger logger;

    /** Kopiert die mitgelieferte config.yml in den Datenordner, wenn sie dort fehlt, und laedt sie. */
    AddonContext(Plugin core, AwdAddon addon) throws IOException {
        this.core = core;
        String name = addon.getClass().getSimpleName();
        dataFolder = new File(Bukkit.getServer().getPluginsFolder(), core.getName() + "/" + name);
        logger = Logger.getLogger(name);
        File file = new File(dataFolder, "config.yml");
        if (!file.isFile()) {
            try (var bundled = addon.getClass().getResourceAsStream("/config.yml")) {
                if (bundled != null) {
                    dataFolder.mkdirs();
                    Files.copy(bundled, file.toPath());
                }
            }
        }
        config = YamlConfiguration.loadConfiguration(file);
    }

    public void registerPermission(String node, boolean everyone) {
        Bukkit.getPluginManager().addPermission(node, everyone);
    }

    public void registerCommand(String name, String permission, CommandExecutor executor, String... aliases) {
        Bukkit.getServer().register(new Command(name, permission, executor,
                executor instanceof TabCompleter completer ? completer : null), aliases);
    }

    public void registerListener(Listener listener) { Bukkit.getPluginManager().registerEvents(listener, core); }

    public void runTimer(long delay, long period, Runnable task) { Bukkit.getServer().schedule(delay, period, task); }

    public void runLater(long delay, Runnable task) { Bukkit.getServer().schedule(delay, 0, task); }

    public FileConfiguration config() { return config; }

    public Logger logger() { return logger; }

    public File dataFolder() { return dataFolder; }
}
