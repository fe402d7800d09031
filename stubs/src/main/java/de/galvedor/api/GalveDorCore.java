/* Stand-in for the core plug-in GalveDor-Core (stubs/, see README): registered with the plugin
 * manager under its name, it creates each add-on from its class name, enables it, and disables
 * them all at the stop. */
package de.galvedor.api;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public final class GalveDorCore implements Plugin {
    private final List<AwdAddon> addons = new ArrayList<>();

    public GalveDorCore() { Bukkit.getPluginManager().addPlugin(this); }

    @Override public String getName() { return "GalveDor-Core"; }

    public void enable(String className) throws Exception {
        var addon = (AwdAddon) Class.forName(className).getDeclaredConstructor().newInstance();
        addon.context = new AddonContext(this, addon);
        addons.add(addon);
        addon.onEnable();
    }

    public void disableAll() {
        addons.forEach(AwdAddon::onDisable);
        addons.clear();
    }
}
