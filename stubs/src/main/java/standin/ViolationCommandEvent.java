/* Stand-in (stubs/): what the three anti-cheats' PlayerViolationCommandEvent stand-ins share; each holds its own HackType,
 * so the plug-in is compiled against getHackType() returning it, as on a real server. */
package standin;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/** Fired when an anti-cheat is about to run a command for a player's violation. */
public abstract class ViolationCommandEvent extends Event implements Cancellable {
    private final Player player;
    private final String command;
    private boolean cancelled;

    protected ViolationCommandEvent(Player player, String command) {
        this.player = player;
        this.command = command;
    }

    public Player getPlayer() {
        return player;
    }

    public String getCommand() {
        return command;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
