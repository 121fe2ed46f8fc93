/* Stand-in of the Bukkit API (stubs/): only what the plug-in and matt-framework use. */
package org.bukkit.scheduler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    private static final ExecutorService ASYNC = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Async Task");
        thread.setDaemon(true);
        return thread;
    });

    /** Runs this task on a pool thread, off the caller's; what it throws is logged by the plugin. */
    public BukkitTask runTaskAsynchronously(Plugin plugin) {
        ASYNC.execute(() -> {
            try {
                run();
            } catch (RuntimeException | Error e) {
                plugin.getLogger().log(Level.WARNING, "An async task of " + plugin.getName() + " failed", e);
            }
        });
        return new BukkitTask() {
        };
    }
}
