/* Stand-in of the AAC anti-cheat's API (stubs/): the checks that a violation names. */
package me.konsolas.aac.api;

public enum HackType {
    SPEED("Speed"), FLY("Fly"), KILLAURA("KillAura"), REACH("Reach"), NOFALL("NoFall"), SCAFFOLD("Scaffold");

    private final String name;

    HackType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
