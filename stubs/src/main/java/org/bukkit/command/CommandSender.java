/* Stand-in of the Bukkit API (stubs/): only what the plug-in and matt-framework use. */
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String name);
}
