/** Stand-in for NeoForge 21.1's NetworkRegistry: the registered payload codecs and handlers per direction, and the one connection of the stand-in (the last player placed on a server). */
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private static final Map<ResourceLocation, Route<?>> TO_SERVER = new HashMap<>();
    private static final Map<ResourceLocation, Route<?>> TO_CLIENT = new HashMap<>();
    private static ServerPlayer connected;
    private static final java.util.List<java.util.function.Consumer<CustomPacketPayload>> LISTENERS = new java.util.ArrayList<>();

    private NetworkRegistry() {
    }

    private record Route<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }

    static <T extends CustomPacketPayload> void register(boolean toServer, CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        Map<ResourceLocation, Route<?>> routes = toServer ? TO_SERVER : TO_CLIENT;
        if (routes.putIfAbsent(type.id(), new Route<>(codec, handler)) != null) throw new IllegalArgumentException("Payload " + type.id() + " registered twice");
    }

    public static void connect(ServerPlayer player) { connected = player; }

    /** The payload ids registered for one direction, as a host lists its channels. */
    public static java.util.Set<ResourceLocation> routes(boolean toServer) { return java.util.Collections.unmodifiableSet((toServer ? TO_SERVER : TO_CLIENT).keySet()); }

    /** Hands every payload that arrives (the decoded copy, before its handler runs) to listener too, as a connection's packet log would see it. */
    public static void listen(java.util.function.Consumer<CustomPacketPayload> listener) { LISTENERS.add(listener); }

    /** The player the stand-in client is connected as. */
    public static ServerPlayer connected() { return connected; }

    public static void sendToClient(ServerPlayer player, CustomPacketPayload payload) { deliver(TO_CLIENT, payload, player.client()); }

    public static void sendToServer(CustomPacketPayload payload) {
        if (connected == null) throw new IllegalStateException("No client is connected");
        deliver(TO_SERVER, payload, connected);
    }

    /** Encodes with the registered codec, decodes a copy and hands it to the handler; a payload that is not read whole fails as on a real connection. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(Map<ResourceLocation, Route<?>> routes, CustomPacketPayload payload, Player receiver) {
        Route route = routes.get(payload.type().id());
        if (route == null) throw new IllegalStateException("Payload " + payload.type().id() + " is not registered for this direction");
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), receiver.registryAccess());
        route.codec().encode(buffer, payload);
        CustomPacketPayload copy = (CustomPacketPayload) route.codec().decode(buffer);
        if (buffer.readableBytes() > 0) throw new IllegalStateException("Payload " + payload.type().id() + " was larger than its codec read: " + buffer.readableBytes() + " bytes left");
        LISTENERS.forEach(listener -> listener.accept(copy));
        // The handler runs at once on the sender's thread, where NeoForge handles the payload
        // later, when it arrives.
        route.handler().handle(copy, (IPayloadContext) () -> receiver);
    }
}
