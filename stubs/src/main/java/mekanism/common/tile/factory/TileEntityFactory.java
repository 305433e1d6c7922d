/** Stand-in for Mekanism 10.7's factories: a tier's number of processes of one factory type, with auto-sorting on or off. */
package mekanism.common.tile.factory;

import mekanism.common.content.blocktype.FactoryType;
import mekanism.common.tier.FactoryTier;
import mekanism.common.tile.prefab.TileEntityProgressMachine;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class TileEntityFactory extends TileEntityProgressMachine {
    public final FactoryTier tier;
    private final FactoryType type;
    private boolean sorting;

    public TileEntityFactory(BlockEntityType<?> entityType, BlockPos position, BlockState state, FactoryTier tier, FactoryType type) {
        super(entityType, position, state, type.getRecipeType(), tier.processes);
        this.tier = tier;
        this.type = type;
    }

    public FactoryType getFactoryType() { return type; }

    public boolean isSorting() { return sorting; }

    /**
     * Only flips the flag here; a sorting Mekanism factory spreads its inputs evenly across its
     * processes.
     */
    public void toggleSorting() { sorting = !sorting; setChanged(); }
}
