/** Stand-in for Mekanism 10.7's blocks: the machines, factories and tanks, registered with their items and block entity types when the class loads. */
package mekanism.common.registries;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import mekanism.api.recipes.ItemStackToItemStackRecipe;
import mekanism.common.block.prefab.BlockTile;
import mekanism.common.content.blocktype.FactoryType;
import mekanism.common.item.block.ItemBlockChemicalTank;
import mekanism.common.item.block.machine.ItemBlockFactory;
import mekanism.common.recipe.MekanismRecipeType;
import mekanism.common.tier.FactoryTier;
import mekanism.common.tile.TileEntityChemicalTank;
import mekanism.common.tile.TileEntityFluidTank;
import mekanism.common.tile.factory.TileEntityFactory;
import mekanism.common.tile.prefab.TileEntityElectricMachine;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public final class MekanismBlocks {
    public static final Block CRUSHER = machine("crusher", MekanismRecipeType.CRUSHING);
    public static final Block ENRICHMENT_CHAMBER = machine("enrichment_chamber", MekanismRecipeType.ENRICHING);
    public static final Block ENERGIZED_SMELTER = machine("energized_smelter", MekanismRecipeType.SMELTING);
    /**
     * A plain block item here, so a broken tank's fluid is not carried; Mekanism gives the fluid
     * tank its own item, which keeps its contents.
     */
    public static final Block BASIC_FLUID_TANK = register("basic_fluid_tank", TileEntityFluidTank::new, block -> new BlockItem(block, new Item.Properties()));
    public static final Block BASIC_CHEMICAL_TANK = register("basic_chemical_tank", TileEntityChemicalTank::new, block -> new ItemBlockChemicalTank(block, 64_000));
    private static final Map<FactoryTier, Map<FactoryType, Block>> FACTORIES = new EnumMap<>(FactoryTier.class);

    static {
        for (FactoryTier tier : FactoryTier.values()) {
            for (FactoryType type : FactoryType.values()) {
                String name = tier.name().toLowerCase(Locale.ROOT) + "_" + type.name().toLowerCase(Locale.ROOT) + "_factory";
                Block factory = register(name, (entityType, position, state) -> new TileEntityFactory(entityType, position, state, tier, type), ItemBlockFactory::new);
                FACTORIES.computeIfAbsent(tier, missing -> new EnumMap<>(FactoryType.class)).put(type, factory);
            }
        }
    }

    private MekanismBlocks() {
    }

    public static Block getFactory(FactoryTier tier, FactoryType type) { return FACTORIES.get(tier).get(type); }

    private static Block machine(String name, MekanismRecipeType<ItemStackToItemStackRecipe> recipes) {
        return register(name, (entityType, position, state) -> new TileEntityElectricMachine(entityType, position, state, recipes), block -> new BlockItem(block, new Item.Properties()));
    }

    /**
     * Registers straight into the built-in registries as the class loads; Mekanism registers its
     * blocks, items and block entity types through NeoForge deferred registers during mod loading.
     */
    private static Block register(String name, TileFactory tile, Function<Block, Item> item) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("mekanism", name);
        BlockEntityType<?>[] type = new BlockEntityType<?>[1];
        Block block = BuiltInRegistries.BLOCK.register(id, new BlockTile(() -> type[0]));
        type[0] = BuiltInRegistries.BLOCK_ENTITY_TYPE.register(id, new BlockEntityType<BlockEntity>((position, state) -> tile.create(type[0], position, state), Set.of(block)));
        BuiltInRegistries.ITEM.register(id, item.apply(block));
        return block;
    }

    @FunctionalInterface
    private interface TileFactory {
        BlockEntity create(BlockEntityType<?> type, BlockPos position, BlockState state);
    }
}
