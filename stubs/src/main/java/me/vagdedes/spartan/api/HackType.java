/* Stand-in of the Spartan anti-cheat's API (stubs/): the checks that a violation names. */
package me.vagdedes.spartan.api;

public enum HackType {
    SPEED, FLY, KILLAURA, REACH, NOFALL, SCAFFOLD
}
