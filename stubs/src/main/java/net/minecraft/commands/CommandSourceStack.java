/** Stand-in for Minecraft 1.21.1's CommandSourceStack: who runs a command, with a permission level; the stand-in keeps the feedback it was sent. */
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final int permission;
    private final List<Component> feedback = new ArrayList<>();

    public CommandSourceStack(MinecraftServer server, int permission) {
        this.server = server;
        this.permission = permission;
    }

    public MinecraftServer getServer() { return server; }

    public boolean hasPermission(int level) { return permission >= level; }

    public void sendSuccess(Supplier<Component> message, boolean broadcast) { feedback.add(message.get()); }

    public void sendFailure(Component message) { feedback.add(message); }

    /** What this source was told, oldest first. */
    public List<Component> feedback() { return List.copyOf(feedback); }
}
