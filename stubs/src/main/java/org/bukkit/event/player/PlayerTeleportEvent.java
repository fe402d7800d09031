/* Stand-in for the Paper server API (stubs/, see README): only the cause of a teleport. */
package org.bukkit.event.player;

public class PlayerTeleportEvent {
    public enum TeleportCause { COMMAND }
}
