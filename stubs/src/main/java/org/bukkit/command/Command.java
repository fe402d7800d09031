/* Stand-in for the Paper server API (stubs/, see README): a registered command with its
 * permission, executor and tab completer. */
package org.bukkit.command;

public class Command {
    private final String name;
    public final String permission;
    public final CommandExecutor executor;
    public final TabCompleter completer;

    public Command(String name, String permission, CommandExecutor executor, TabCompleter completer) {
        this.name = name;
        this.permission = permission;
        this.executor = executor;
        this.completer = completer;
    }

    public String getName() { return name; }
}
