/* Stand-in of the Bukkit API (stubs/): only what the plug-in and matt-framework use. */
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public interface PluginIdentifiableCommand {
    Plugin getPlugin();
}
