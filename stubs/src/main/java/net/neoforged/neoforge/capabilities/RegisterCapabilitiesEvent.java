/** Stand-in for NeoForge 21.1's RegisterCapabilitiesEvent: fired on the mod bus so mods attach capability providers to blocks and block entity types. */
package net.neoforged.neoforge.capabilities;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;

public class RegisterCapabilitiesEvent extends Event {
    /** The provider answers for entities of the type, on every block the type is valid for. */
    @SuppressWarnings("unchecked")
    public <T, C, BE extends BlockEntity> void registerBlockEntity(BlockCapability<T, C> capability, BlockEntityType<BE> type, ICapabilityProvider<? super BE, C, T> provider) {
        for (Block block : type.getValidBlocks()) {
            capability.register(block, (level, position, state, entity, context) ->
                entity != null && entity.getType() == type ? provider.getCapability((BE) entity, context) : null);
        }
    }

    /** Whether a provider of the capability was registered for the block. */
    public boolean isBlockRegistered(BlockCapability<?, ?> capability, Block block) { return capability.hasProvider(block); }
}
