/* Stand-in of a Minecraft server (stubs/): loads plugins/*.jar by their plugin.yml, enables them, treats the
 * anti-cheats named as its arguments as enabled, reads console commands, fires their violations for stand-in
 * players, and disables the plugins on "stop". */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInServer implements Server, PluginManager {
    private static final Logger LOG = Logger.getLogger("");
    public final ConsoleCommandSender console = new ConsoleCommandSender() {
        @Override
        public void sendMessage(String message) {
            System.out.println(plain(message));
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    };
    private final File directory;
    private final Set<String> enabled = new HashSet<>();
    private final List<Plugin> plugins = new ArrayList<>();
    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();
    private final SimpleCommandMap commandMap = new SimpleCommandMap();

    /** A server in that folder, with the named anti-cheat plug-ins enabled; it is Bukkit.getServer() from here on. */
    public StandInServer(File directory, String... antiCheats) {
        this.directory = directory;
        enabled.addAll(Arrays.asList(antiCheats));
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        LOG.setUseParentHandlers(false);
        for (Handler handler : LOG.getHandlers()) {
            LOG.removeHandler(handler);
        }
        LOG.addHandler(new StreamHandler(System.out, new Formatter() {
            @Override
            public String format(LogRecord record) {
                String name = record.getLoggerName() == null || record.getLoggerName().isEmpty() ? "" : "[" + record.getLoggerName() + "] ";
                return String.format("[%1$tT %2$s]: %3$s%4$s%n", record.getMillis(), record.getLevel(), name, plain(formatMessage(record)))
                        + (record.getThrown() == null ? "" : record.getThrown() + System.lineSeparator());
            }
        }) {
            @Override
            public synchronized void publish(LogRecord record) {
                super.publish(record);
                flush();
            }
        });
        StandInServer server = new StandInServer(new File("."), args);
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.loadPlugin(jar);
        }
        LOG.info("Done. Console commands: violation <AAC|Matrix|Spartan> <player> <x> <y> <z> <ping> <hack-type> <command...>, stop, or any plugin command");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = console.readLine()) != null && !line.trim().equals("stop")) {
            if (!line.trim().isEmpty()) {
                server.command(server.console, line);
            }
        }
        server.stop();
        System.exit(0);
    }

    /** The text without its colour codes, as a console shows it. */
    static String plain(String text) {
        return text.replaceAll(ChatColor.COLOR_CHAR + ".", "");
    }

    /** Loads the plugin in a jar (or a folder of classes) by its plugin.yml and enables it. */
    public Plugin loadPlugin(File jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        PluginDescriptionFile description;
        try (InputStream stream = loader.findResource("plugin.yml").openStream()) {
            description = new PluginDescriptionFile(stream);
        }
        JavaPlugin plugin = Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class).newInstance();
        plugin.init(this, description, new File(directory, "plugins/" + description.getName()));
        plugins.add(plugin);
        try {
            plugin.onEnable();
            enabled.add(description.getName());
        } catch (RuntimeException | LinkageError e) {
            LOG.log(Level.SEVERE, "Error occurred while enabling " + description.getName(), e);
        }
        return plugin;
    }

    /** Disables each plugin: its onDisable, then a PluginDisableEvent. */
    public void stop() {
        // Bukkit disables only plugins that are enabled and then unregisters their listeners; here
        // each loaded plugin, even one whose onEnable threw, gets onDisable, and its handlers stay
        // in the list.
        for (Plugin plugin : plugins) {
            plugin.onDisable();
            enabled.remove(plugin.getName());
            callEvent(new PluginDisableEvent(plugin));
        }
    }

    /** Runs a console line as the sender: a violation, or a command of the command map. */
    public void command(CommandSender sender, String line) {
        String[] args = line.trim().split(" +");
        try {
            if (args[0].equals("violation")) {
                violation(sender, args);
            } else if (!commandMap.dispatch(sender, line)) {
                sender.sendMessage("Unknown command");
            }
        } catch (RuntimeException e) {
            LOG.log(Level.SEVERE, "An error occurred while running " + line, e);
        }
    }

    private void violation(CommandSender sender, String[] args) {
        if (args.length < 9) {
            sender.sendMessage("Usage: violation <AAC|Matrix|Spartan> <player> <x> <y> <z> <ping> <hack-type> <command...>");
            return;
        }
        Player player = new StandInPlayer(args[2], new Location(Double.parseDouble(args[3]), Double.parseDouble(args[4]),
                Double.parseDouble(args[5])), Integer.parseInt(args[6]));
        String hackType = args[7].toUpperCase(Locale.ROOT);
        String command = String.join(" ", Arrays.copyOfRange(args, 8, args.length));
        Event event;
        try {
            switch (args[1].toLowerCase(Locale.ROOT)) {
                case "aac":
                    event = new me.konsolas.aac.api.PlayerViolationCommandEvent(player, me.konsolas.aac.api.HackType.valueOf(hackType), command);
                    break;
                case "matrix":
                    event = new me.rerere.matrix.api.events.PlayerViolationCommandEvent(player, me.rerere.matrix.api.events.HackType.valueOf(hackType), command);
                    break;
                case "spartan":
                    event = new me.vagdedes.spartan.api.PlayerViolationCommandEvent(player, me.vagdedes.spartan.api.HackType.valueOf(hackType), command);
                    break;
                default:
                    sender.sendMessage("Unknown anti-cheat: " + args[1]);
                    return;
            }
        } catch (IllegalArgumentException e) {
            sender.sendMessage(args[1] + " knows no hack type " + args[7]);
            return;
        }
        callEvent(event);
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    /** Looked up by matt-framework with getDeclaredMethod on this class. */
    public SimpleCommandMap getCommandMap() {
        return commandMap;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Unlike Bukkit's SimplePluginManager, which throws IllegalPluginAccessException for a
        // plugin that is not enabled and also finds non-public handler methods, this ignores the
        // plugin argument and keeps only public one-argument @EventHandler methods.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(new AbstractMap.SimpleEntry<>(listener, method));
            }
        }
    }

    @Override
    public boolean isPluginEnabled(String name) {
        // Bukkit answers from the loaded plugin's own enabled state; this reads a set of names, so
        // the anti-cheats given as arguments count as enabled without any plugin of theirs loaded.
        return enabled.contains(name);
    }

    /** Calls each handler that takes this event, but those that ignore it once cancelled. */
    @Override
    public void callEvent(Event event) {
        // Bukkit runs handlers in EventPriority order; here they run in registration order,
        // whatever priority the annotation names.
        for (Map.Entry<Listener, Method> handler : handlers) {
            Method method = handler.getValue();
            boolean cancelled = event instanceof Cancellable && ((Cancellable) event).isCancelled();
            if (method.getParameterTypes()[0].isInstance(event) && !(cancelled && method.getAnnotation(EventHandler.class).ignoreCancelled())) {
                try {
                    method.invoke(handler.getKey(), event);
                } catch (ReflectiveOperationException e) {
                    LOG.log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to a listener", e);
                }
            }
        }
    }
}
