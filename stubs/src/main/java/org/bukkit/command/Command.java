// Stand-in for the Minecraft server API: only what GemPlugin, its tests and the start call.
package org.bukkit.command;

public abstract class Command {
    private final String name;

    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
