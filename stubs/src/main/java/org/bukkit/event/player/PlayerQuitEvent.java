/* Stand-in for the Paper server API (stubs/, see README). */
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Cancellable here through Event, while Bukkit's quit event is not.
 */
public class PlayerQuitEvent extends Event {
    private final Player player;
    private Component message;

    public PlayerQuitEvent(Player player, Component message) {
        this.player = player;
        this.message = message;
    }

    public Player getPlayer() { return player; }

    public Component quitMessage() { return message; }

    public void quitMessage(Component message) { this.message = message; }
}
