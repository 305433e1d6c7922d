/** Stand-in for NeoForge 21.1's FluidStack: a fluid and an amount in millibuckets; empty when the fluid is empty or the amount is not positive. */
package net.neoforged.neoforge.fluids;

import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(Fluids.EMPTY, 0);
    /** Any stack, as its fluid's id and amount; an empty one is a zero amount. */
    public static final StreamCodec<RegistryFriendlyByteBuf, FluidStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
        (buffer, stack) -> { buffer.writeVarInt(stack.getAmount()); if (!stack.isEmpty()) buffer.writeUtf(BuiltInRegistries.FLUID.getKey(stack.getFluid()).toString()); },
        buffer -> { int amount = buffer.readVarInt(); return amount <= 0 ? EMPTY : new FluidStack(BuiltInRegistries.FLUID.get(ResourceLocation.parse(buffer.readUtf())), amount); });

    private final Fluid fluid;
    private int amount;

    public FluidStack(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    public boolean isEmpty() {
        return this == EMPTY || fluid == Fluids.EMPTY || amount <= 0;
    }

    public Fluid getFluid() {
        return isEmpty() ? Fluids.EMPTY : fluid;
    }

    public int getAmount() {
        return isEmpty() ? 0 : amount;
    }

    public FluidStack copy() {
        return copyWithAmount(amount);
    }

    public FluidStack copyWithAmount(int amount) {
        return isEmpty() ? EMPTY : new FluidStack(fluid, amount);
    }

    /** Same fluid (stand-in fluids carry no components). */
    public static boolean isSameFluidSameComponents(FluidStack first, FluidStack second) { return first.fluid == second.fluid; }

    public static boolean matches(FluidStack first, FluidStack second) {
        return first.getFluid() == second.getFluid() && first.getAmount() == second.getAmount();
    }

    /** The saved form: the fluid's id and the amount (stand-in fluids carry no components). */
    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty FluidStack");
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.FLUID.getKey(fluid).toString());
        tag.putInt("amount", amount);
        return tag;
    }

    /**
     * A tag that is not a CompoundTag throws a ClassCastException here, and any amount, even zero
     * or negative, is accepted. NeoForge decodes the tag with its codec, which rejects amounts
     * that are not positive, logs the error and returns an empty Optional on failure.
     */
    public static Optional<FluidStack> parse(HolderLookup.Provider registries, Tag saved) {
        CompoundTag tag = (CompoundTag) saved;
        Fluid fluid = BuiltInRegistries.FLUID.get(ResourceLocation.parse(tag.getString("id")));
        return fluid == null || fluid == Fluids.EMPTY ? Optional.empty() : Optional.of(new FluidStack(fluid, tag.getInt("amount")));
    }

    public static FluidStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    public Component getHoverName() {
        return Component.translatable(getFluid().getDescriptionId());
    }

    @Override
    public String toString() {
        return getAmount() + " mB " + getFluid().getDescriptionId();
    }
}
