/** Stand-in for Minecraft 1.21.1's PlayerList: joins players to the server. */
package net.minecraft.server.players;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class PlayerList {
    private final MinecraftServer server;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** Joins the player to its level and makes it the one the stand-in client is connected as. */
    public void placeNewPlayer(ServerPlayer player) {
        player.serverLevel().players().add(player);
        NetworkRegistry.connect(player);
        // The client's player and level are the connected player's client copy.
        Minecraft.getInstance().player = player.client();
        Minecraft.getInstance().level = player.client().level();
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent(player));
    }

    public MinecraftServer getServer() { return server; }
}
