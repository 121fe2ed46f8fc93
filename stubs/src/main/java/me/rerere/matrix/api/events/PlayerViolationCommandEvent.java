/* Stand-in of the Matrix anti-cheat's API (stubs/): the event its listener hooks, fired by the stand-in server. */
package me.rerere.matrix.api.events;

import org.bukkit.entity.Player;

import standin.ViolationCommandEvent;

/** Fired when Matrix is about to run a command for a player's violation. */
public class PlayerViolationCommandEvent extends ViolationCommandEvent {
    private final HackType hackType;

    public PlayerViolationCommandEvent(Player player, HackType hackType, String command) {
        super(player, command);
        this.hackType = hackType;
    }

    public HackType getHackType() {
        return hackType;
    }
}
