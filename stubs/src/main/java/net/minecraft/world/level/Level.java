/** Stand-in for Minecraft 1.21.1's Level: chunks of block states and block entities, set and updated as the game does (onRemove/onPlace, neighbour and shape updates), ticked block entities, dropped items, attachments. All chunks count as loaded unless unloaded. */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.attachment.AttachmentHolder;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;

public class Level extends AttachmentHolder implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final WorldBorder worldBorder = new WorldBorder();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final Map<Long, LevelChunk> unloaded = new HashMap<>();
    private final List<BlockEntity> freshBlockEntities = new ArrayList<>();
    private final Map<BlockPos, Ticking> tickers = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private long gameTime;

    public Level(ResourceKey<Level> dimension, boolean clientSide, RegistryAccess registryAccess) {
        this.dimension = dimension;
        this.isClientSide = clientSide;
        this.registryAccess = registryAccess;
    }

    public ResourceKey<Level> dimension() { return dimension; }

    @Override
    public boolean isClientSide() { return isClientSide; }

    public RegistryAccess registryAccess() { return registryAccess; }

    public MinecraftServer getServer() { return null; }

    public WorldBorder getWorldBorder() { return worldBorder; }

    public long getGameTime() { return gameTime; }

    /**
     * Fixed here for every dimension; Minecraft takes these from the dimension type, 0 to 256 in
     * the Nether and End.
     */
    public int getMinBuildHeight() { return -64; }

    public int getMaxBuildHeight() { return 320; }

    public boolean isOutsideBuildHeight(BlockPos position) { return position.getY() < getMinBuildHeight() || position.getY() >= getMaxBuildHeight(); }

    public boolean isInWorldBounds(BlockPos position) {
        return !isOutsideBuildHeight(position) && Math.abs(position.getX()) < 30000000 && Math.abs(position.getZ()) < 30000000;
    }

    // Chunks

    @Override
    public boolean hasChunk(int chunkX, int chunkZ) { return !unloaded.containsKey(ChunkPos.asLong(chunkX, chunkZ)); }

    public boolean hasChunkAt(BlockPos position) { return hasChunk(position.getX() >> 4, position.getZ() >> 4); }

    /** The loaded chunk, made empty on first use; null when it is unloaded. */
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        long key = ChunkPos.asLong(chunkX, chunkZ);
        if (unloaded.containsKey(key)) return null;
        return chunks.computeIfAbsent(key, missing -> new LevelChunk(this, new ChunkPos(chunkX, chunkZ)));
    }

    public LevelChunk getChunkAt(BlockPos position) { return getChunk(position.getX() >> 4, position.getZ() >> 4); }

    /** Unloads a chunk as the server does when no player is near: the unload event, then its block entities are saved and dropped. */
    public void unloadChunk(ChunkPos position) {
        LevelChunk chunk = getChunk(position.x, position.z);
        if (chunk == null) return;
        NeoForge.EVENT_BUS.post(new ChunkEvent.Unload(chunk));
        chunk.unload();
        chunks.remove(position.toLong());
        unloaded.put(position.toLong(), chunk);
    }

    /** Loads an unloaded chunk back: its block entities are made again from their saved data, then the load event. */
    public void loadChunk(ChunkPos position) {
        LevelChunk chunk = unloaded.remove(position.toLong());
        if (chunk == null) return;
        chunks.put(position.toLong(), chunk);
        chunk.load();
        NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk));
    }

    public List<LevelChunk> loadedChunks() { return List.copyOf(chunks.values()); }

    /** The chunk, loaded or not; for reading or changing what an unloaded chunk holds. */
    public LevelChunk chunkData(ChunkPos position) {
        LevelChunk chunk = unloaded.get(position.toLong());
        return chunk != null ? chunk : getChunk(position.x, position.z);
    }

    // Blocks

    @Override
    public BlockState getBlockState(BlockPos position) {
        LevelChunk chunk = isOutsideBuildHeight(position) ? null : getChunkAt(position);
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(position);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos position) {
        LevelChunk chunk = getChunkAt(position);
        return chunk == null ? null : chunk.getBlockEntity(position);
    }

    @Override
    public boolean setBlock(BlockPos position, BlockState state, int flags) { return setBlock(position, state, flags, 512); }

    public boolean setBlock(BlockPos position, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(position)) return false;
        LevelChunk chunk = getChunkAt(position);
        if (chunk == null) return false;
        BlockState previous = chunk.setBlockState(position, state, (flags & Block.UPDATE_MOVE_BY_PISTON) != 0);
        if (previous == null) return false;
        if (getBlockState(position) == state) {
            if ((flags & Block.UPDATE_CLIENTS) != 0) sendBlockUpdated(position, previous, state, flags);
            if ((flags & Block.UPDATE_NEIGHBORS) != 0) updateNeighborsAt(position, previous.getBlock());
            if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) updateNeighbourShapes(position, state, flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS), recursionLeft - 1);
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos position, BlockState state) { return setBlock(position, state, Block.UPDATE_ALL); }

    public boolean removeBlock(BlockPos position, boolean moving) {
        return setBlock(position, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | (moving ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    public boolean destroyBlock(BlockPos position, boolean drop) { return destroyBlock(position, drop, null); }

    /** Drops (when asked) before the block is removed, as the game does. */
    public boolean destroyBlock(BlockPos position, boolean drop, Entity breaker) {
        BlockState state = getBlockState(position);
        if (state.isAir()) return false;
        if (drop) Block.dropResources(state, this, position, state.hasBlockEntity() ? getBlockEntity(position) : null, breaker, ItemStack.EMPTY);
        // Always air here; Minecraft sets the block's fluid, so a waterlogged block leaves water.
        return setBlock(position, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** The power the block at position gives in direction (seen from the block it points away from). */
    public int getSignal(BlockPos position, Direction direction) { return getBlockState(position).getSignal(this, position, direction); }

    /** Whether a neighbour powers position; only direct power from signal sources is modelled. */
    public boolean hasNeighborSignal(BlockPos position) {
        for (Direction direction : Direction.values()) if (getSignal(position.relative(direction), direction) > 0) return true;
        return false;
    }

    /** Tells the six neighbours that the block at position changed. */
    public void updateNeighborsAt(BlockPos position, Block block) {
        // Neighbours go in Direction order here; Minecraft updates west, east, down, up, north,
        // south.
        for (Direction direction : Direction.values()) neighborChanged(position.relative(direction), block, position);
    }

    public void neighborChanged(BlockPos position, Block block, BlockPos fromPosition) {
        if (!isClientSide && hasChunkAt(position)) getBlockState(position).handleNeighborChanged(this, position, block, fromPosition, false);
    }

    /** Each neighbour's shape is updated against the new state; a changed neighbour is set (or destroyed when it turns to air). */
    private void updateNeighbourShapes(BlockPos position, BlockState state, int flags, int recursionLeft) {
        // Direction order here; Minecraft updates shapes west, east, north, south, down, up.
        for (Direction direction : Direction.values()) {
            BlockPos neighbor = position.relative(direction);
            if (!hasChunkAt(neighbor)) continue;
            BlockState current = getBlockState(neighbor);
            BlockState updated = current.updateShape(direction.getOpposite(), state, this, neighbor, position);
            if (updated == current) continue;
            if (updated.isAir()) {
                // The destroy starts a fresh budget of 512 here; Minecraft passes recursionLeft
                // on.
                if (!isClientSide) destroyBlock(neighbor, (flags & Block.UPDATE_SUPPRESS_DROPS) == 0);
            } else {
                setBlock(neighbor, updated, flags & ~Block.UPDATE_SUPPRESS_DROPS, recursionLeft);
            }
        }
    }

    /** Client updates are not modelled; the server side state is what the stand-in holds. */
    public void sendBlockUpdated(BlockPos position, BlockState previous, BlockState state, int flags) {
    }

    public void removeBlockEntity(BlockPos position) {
        LevelChunk chunk = getChunkAt(position);
        if (chunk != null) chunk.removeBlockEntity(position);
    }

    // Ticking

    /** Queues onLoad for the next tick, as NeoForge does for block entities added to a level. */
    public void addFreshBlockEntity(BlockEntity entity) { freshBlockEntities.add(entity); }

    /** Asks the entity's block for its ticker again; removed entities lose theirs. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void updateBlockEntityTicker(BlockEntity entity) {
        BlockPos position = entity.getBlockPos();
        BlockEntityTicker ticker = entity.isRemoved() ? null : entity.getBlockState().getTicker(this, entity.getType());
        if (ticker != null) {
            tickers.put(position, new Ticking(entity, () -> {
                // Ticks with the entity's cached state; Minecraft passes the level's state at the
                // position.
                if (!entity.isRemoved() && entity.getType().isValid(getBlockState(position))) ticker.tick(this, position, entity.getBlockState(), entity);
            }));
        } else {
            Ticking current = tickers.get(position);
            if (current != null && current.entity() == entity) tickers.remove(position);
        }
    }

    private record Ticking(BlockEntity entity, Runnable tick) {
    }

    /** Advances the game time, runs pending onLoad calls, then every block entity ticker. */
    public void tickBlockEntities() {
        gameTime++;
        List<BlockEntity> fresh = new ArrayList<>(freshBlockEntities);
        freshBlockEntities.clear();
        fresh.forEach(entity -> {
            if (!entity.isRemoved()) entity.onLoad();
        });
        new ArrayList<>(tickers.values()).forEach(ticking -> ticking.tick().run());
    }

    // Entities

    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        return true;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            // Checks the entity's position within the box; Minecraft checks its bounding box and
            // skips spectators.
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getX() >= box.minX && entity.getX() <= box.maxX
                && entity.getY() >= box.minY && entity.getY() <= box.maxY && entity.getZ() >= box.minZ && entity.getZ() <= box.maxZ) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    // Sky and capabilities

    /** The time of day; it stays where it is set (ServerLevel.setDayTime). */
    protected long dayTime;

    /** Day from sunrise (0) to sunset (12000) of each 24000-tick day. */
    public boolean isDay() { return Math.floorMod(dayTime, 24000L) < 12000L; }

    /** True when no block stands at the position or above it, up to the build height. */
    public boolean canSeeSky(BlockPos position) {
        // Any non-air block hides the sky here; Minecraft goes by sky light, so glass overhead
        // still sees sky.
        for (int y = position.getY(); y < getMaxBuildHeight(); y++) {
            if (!getBlockState(new BlockPos(position.getX(), y, position.getZ())).isAir()) return false;
        }
        return true;
    }

    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos position, C context) {
        return capability.getCapability(this, position, null, null, context);
    }
}
