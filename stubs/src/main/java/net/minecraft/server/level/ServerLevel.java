/** Stand-in for Minecraft 1.21.1's ServerLevel: a level of the server, with its saved data under the world folder and its players, whose client levels receive block entity updates. */
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false, server.registryAccess());
        this.server = server;
        Path root = server.getWorldPath(LevelResource.ROOT);
        Path folder = dimension == Level.OVERWORLD ? root : root.resolve("dimensions").resolve(dimension.location().getNamespace()).resolve(dimension.location().getPath());
        this.chunkSource = new ServerChunkCache(this, new DimensionDataStorage(folder.resolve("data"), server.registryAccess()));
    }

    @Override
    public MinecraftServer getServer() { return server; }

    public ServerChunkCache getChunkSource() { return chunkSource; }

    public DimensionDataStorage getDataStorage() { return chunkSource.getDataStorage(); }

    public List<ServerPlayer> players() { return players; }

    /** Block entities first, then the players (whose open menus send their changes). */
    public void tick() {
        // Minecraft's ServerLevel.tick also advances time and weather and ticks entities, which
        // this stub never does.
        tickBlockEntities();
        new ArrayList<>(players).forEach(ServerPlayer::tick);
    }

    /**
     * A block entity with an update packet sends it to each player here: the player's client level
     * takes the block state (making its own entity, as a chunk sent to the client does), and that
     * entity loads the packet's tag.
     */
    @Override
    public void sendBlockUpdated(BlockPos position, BlockState previous, BlockState state, int flags) {
        BlockEntity entity = getBlockEntity(position);
        if (entity == null || !(entity.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket packet)) return;
        for (ServerPlayer player : players) {
            Level client = player.client().level();
            client.getChunkAt(position).setBlockState(position, state, false);
            BlockEntity copy = client.getBlockEntity(position);
            if (copy != null && !packet.getTag().isEmpty()) copy.loadWithComponents(packet.getTag(), registryAccess());
        }
    }

    @Override
    public String toString() { return "ServerLevel[" + dimension().location() + "]"; }

    public void setDayTime(long time) { dayTime = time; }
}
