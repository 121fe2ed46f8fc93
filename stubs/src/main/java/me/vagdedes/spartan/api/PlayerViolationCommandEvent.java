/* Stand-in of the Spartan anti-cheat's API (stubs/): the event its listener hooks, fired by the stand-in server. */
package me.vagdedes.spartan.api;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/** Fired when Spartan is about to run a command for a player's violation. */
public class PlayerViolationCommandEvent extends Event implements Cancellable {
    private final Player player;
    private final HackType hackType;
    private final String command;
    private boolean cancelled;

    public PlayerViolationCommandEvent(Player player, HackType hackType, String command) {
        this.player = player;
        this.hackType = hackType;
        this.command = command;
    }

    public Player getPlayer() {
        return player;
    }

    public HackType getHackType() {
        return hackType;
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
