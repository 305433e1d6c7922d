/** Stand-in for Mekanism 10.7's fluid tank block entity: one fluid tank. */
package mekanism.common.tile;

import mekanism.common.capabilities.fluid.BasicFluidTank;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class TileEntityFluidTank extends BlockEntity {
    /**
     * Fixed capacity here; Mekanism sizes the tank by tier.
     */
    public final BasicFluidTank fluidTank = new BasicFluidTank(32_000);

    public TileEntityFluidTank(BlockEntityType<?> type, BlockPos position, BlockState state) {
        super(type, position, state);
    }
}
