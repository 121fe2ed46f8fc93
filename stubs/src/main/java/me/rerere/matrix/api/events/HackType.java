/* Stand-in of the Matrix anti-cheat's API (stubs/): the checks that a violation names. */
package me.rerere.matrix.api.events;

public enum HackType {
    SPEED, FLY, KILLAURA, REACH, NOFALL, SCAFFOLD
}
