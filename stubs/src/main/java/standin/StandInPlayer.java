/* Stand-in of a Minecraft server's player (stubs/): a name, a place and a ping, for violations fired at the console. */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class StandInPlayer implements Player {
    private final String name;
    private final Location location;
    private final Handle handle = new Handle();

    public StandInPlayer(String name, Location location, int ping) {
        this.name = name;
        this.location = location;
        handle.ping = ping;
    }

    @Override
    public String getName() {
        return name;
    }

    /** As an offline-mode server derives it from the name. */
    @Override
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public void sendMessage(String message) {
        System.out.println("[to " + name + "] " + StandInServer.plain(message));
    }

    @Override
    public boolean hasPermission(String name) {
        return false;
    }

    /** The server's own player object, which plug-ins read the ping from by reflection. */
    public Handle getHandle() {
        return handle;
    }

    public static class Handle {
        public int ping;
    }
}
