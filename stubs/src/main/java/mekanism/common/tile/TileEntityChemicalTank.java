/** Stand-in for Mekanism 10.7's chemical tank block entity: one chemical tank. */
package mekanism.common.tile;

import mekanism.common.capabilities.chemical.BasicChemicalTank;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class TileEntityChemicalTank extends BlockEntity {
    /**
     * Capacity is fixed at 64,000 here; Mekanism's chemical tank takes it from its tier.
     */
    private final BasicChemicalTank chemicalTank = new BasicChemicalTank(64_000);

    public TileEntityChemicalTank(BlockEntityType<?> type, BlockPos position, BlockState state) {
        super(type, position, state);
    }

    public BasicChemicalTank getChemicalTank() { return chemicalTank; }
}
