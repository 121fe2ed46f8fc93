/* Stand-in of the Bukkit API (stubs/): only what the plug-in and matt-framework use. */
package org.bukkit.command;

public interface CommandMap {
    boolean register(String label, String fallbackPrefix, Command command);

    Command getCommand(String name);
}
