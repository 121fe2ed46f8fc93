/* Stand-in of the Bukkit API (stubs/): only what the plug-in and matt-framework use. */
package org.bukkit.scheduler;

/** A task handed to the scheduler. */
public interface BukkitTask {
}
