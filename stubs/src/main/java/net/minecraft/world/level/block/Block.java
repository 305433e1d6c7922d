/** Stand-in for Minecraft 1.21.1's Block: builds its states from createBlockStateDefinition, places, drops and names itself. */
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_SUPPRESS_DROPS = 32;
    public static final int UPDATE_MOVE_BY_PISTON = 64;
    public static final int UPDATE_ALL = 3;
    public static final int UPDATE_ALL_IMMEDIATE = 11;

    private final StateDefinition<Block, BlockState> definition;
    private BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        definition = builder.create(Block::defaultBlockState, BlockState::new);
        registerDefaultState(definition.any());
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) { defaultState = state; }

    public final BlockState defaultBlockState() { return defaultState; }

    public StateDefinition<Block, BlockState> getStateDefinition() { return definition; }

    public BlockState getStateForPlacement(BlockPlaceContext context) { return defaultBlockState(); }

    public void setPlacedBy(Level level, BlockPos position, BlockState state, LivingEntity placer, ItemStack stack) {
    }

    /**
     * Minecraft also spawns break particles, angers nearby piglins for guarded blocks and sends a
     * game event before returning the state; this stub only returns it.
     */
    public BlockState playerWillDestroy(Level level, BlockPos position, BlockState state, Player player) { return state; }

    /**
     * Minecraft also awards the block-mined statistic and adds food exhaustion to the player
     * before dropping; this stub only drops.
     */
    public void playerDestroy(Level level, Player player, BlockPos position, BlockState state, BlockEntity entity, ItemStack tool) {
        dropResources(state, level, position, entity, player, tool);
    }

    public void destroy(LevelAccessor level, BlockPos position, BlockState state) {
    }

    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos position, BlockEntity entity, Entity breaker, ItemStack tool) {
        LootParams.Builder params = new LootParams.Builder(level)
            .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(position))
            .withParameter(LootContextParams.TOOL, tool)
            .withOptionalParameter(LootContextParams.THIS_ENTITY, breaker)
            .withOptionalParameter(LootContextParams.BLOCK_ENTITY, entity);
        return state.getDrops(params);
    }

    /** Spawns the state's drops as item entities at the position, on the server only. */
    public static void dropResources(BlockState state, Level level, BlockPos position, BlockEntity entity, Entity breaker, ItemStack tool) {
        if (level instanceof ServerLevel server) getDrops(state, server, position, entity, breaker, tool).forEach(stack -> popResource(level, position, stack));
    }

    /**
     * Minecraft jitters the spawn point within the block and spawns nothing when the doTileDrops
     * game rule is off; here the item always appears at the exact centre.
     */
    public static void popResource(Level level, BlockPos position, ItemStack stack) {
        if (!level.isClientSide() && !stack.isEmpty()) level.addFreshEntity(new ItemEntity(level, position.getX() + 0.5, position.getY() + 0.5, position.getZ() + 0.5, stack));
    }

    @Override
    public Item asItem() {
        Item item = BlockItem.BY_BLOCK.get(this);
        return item == null ? Items.AIR : item;
    }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return id == null ? "block.unregistered" : "block." + id.getNamespace() + "." + id.getPath();
    }

    public MutableComponent getName() { return Component.translatable(getDescriptionId()); }

    /** A shape from pixel coordinates (0..16). */
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.create(new AABB(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0));
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return "Block{" + (id == null ? getClass().getSimpleName() : id) + "}";
    }
}
