/** Stand-in for Minecraft 1.21.1's CommandSourceStack: who runs a command, with a permission level; the feedback it is sent is not kept. */
package net.minecraft.commands;

import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final int permission;

    public CommandSourceStack(MinecraftServer server, int permission) {
        this.server = server;
        this.permission = permission;
    }

    public MinecraftServer getServer() { return server; }

    public boolean hasPermission(int level) { return permission >= level; }

    /**
     * Messages are dropped here; Minecraft sends them.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcast) {}

    public void sendFailure(Component message) {}
}
