/* Stand-in for the Paper server API (stubs/, see README): handlers run in this order. */
package org.bukkit.event;

public enum EventPriority { NORMAL, HIGHEST }
