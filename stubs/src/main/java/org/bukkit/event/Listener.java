/* Stand-in for the Paper server API (stubs/, see README). */
package org.bukkit.event;

public interface Listener {}
