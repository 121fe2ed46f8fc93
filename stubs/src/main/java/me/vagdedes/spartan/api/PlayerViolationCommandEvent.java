/* Stand-in of the Spartan anti-cheat's API (stubs/): the event its listener hooks, fired by the stand-in server. */
package me.vagdedes.spartan.api;

import org.bukkit.entity.Player;

import standin.ViolationCommandEvent;

/** Fired when Spartan is about to run a command for a player's violation. */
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
