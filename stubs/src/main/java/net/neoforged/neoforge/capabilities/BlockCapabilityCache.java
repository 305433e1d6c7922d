/** Stand-in for NeoForge 21.1's BlockCapabilityCache: a capability looked up at one position and context; the stand-in looks it up on each read. */
package net.neoforged.neoforge.capabilities;

import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public final class BlockCapabilityCache<T, C> {
    private final BlockCapability<T, C> capability;
    private final ServerLevel level;
    private final BlockPos position;
    private final C context;
    private final BooleanSupplier isValid;

    private BlockCapabilityCache(BlockCapability<T, C> capability, ServerLevel level, BlockPos position, C context, BooleanSupplier isValid) {
        this.capability = capability;
        this.level = level;
        this.position = position;
        this.context = context;
        this.isValid = isValid;
    }

    /**
     * The invalidation listener is dropped and never called, while NeoForge's cache calls it when
     * the capability may have changed.
     */
    public static <T, C> BlockCapabilityCache<T, C> create(BlockCapability<T, C> capability, ServerLevel level, BlockPos position, C context, BooleanSupplier isValid, Runnable invalidationListener) {
        return new BlockCapabilityCache<>(capability, level, position, context, isValid);
    }

    public T getCapability() { return isValid.getAsBoolean() ? capability.getCapability(level, position, null, null, context) : null; }
}
