/* Stand-in for the Paper server API (stubs/, see README). */
package org.bukkit.plugin;

public interface Plugin {
    String getName();
}
