/* Stand-in for the Paper server API (stubs/, see README). */
package org.bukkit.command;

public interface CommandSender {
    String getName();

    boolean hasPermission(String node);

    void sendMessage(String message);
}
