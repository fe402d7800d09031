/* Stand-in for the Paper server API (stubs/, see README). */
package org.bukkit;

public enum GameMode { SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR }
