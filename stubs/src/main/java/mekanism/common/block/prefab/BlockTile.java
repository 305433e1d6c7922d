/** Stand-in for Mekanism 10.7's block with a tile: makes its block entity and ticks the machines among them. */
package mekanism.common.block.prefab;

import java.util.function.Supplier;
import mekanism.common.tile.prefab.TileEntityProgressMachine;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class BlockTile extends Block implements EntityBlock {
    private final Supplier<BlockEntityType<?>> type;

    public BlockTile(Supplier<BlockEntityType<?>> type) {
        super(BlockBehaviour.Properties.of().strength(3.5f));
        this.type = type;
    }

    public BlockEntity newBlockEntity(BlockPos position, BlockState state) { return type.get().create(position, state); }

    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> entityType) {
        return level.isClientSide() ? null : (tickLevel, position, tickState, entity) -> {
            if (entity instanceof TileEntityProgressMachine machine) machine.tickServer();
        };
    }
}
