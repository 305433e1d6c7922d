package dev.caltalin.integration.vanilla

import dev.caltalin.api.NexusMachineAdapter
import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.platform.LoadedBlockAccess
import dev.caltalin.api.platform.NexusMachineChoice
import dev.caltalin.api.platform.NexusMachineConfiguration
import dev.caltalin.api.platform.NexusMachineSetting
import dev.caltalin.api.platform.NexusMachineStatus
import dev.caltalin.api.platform.NexusPhysicalItemMachine
import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionMachine
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import java.util.UUID
import net.minecraft.core.BlockPos
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.crafting.AbstractCookingRecipe
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity

/**
 * Furnaces in the world as machines an external interface reaches: the input slot, the result slot,
 * cooking by the furnace's recipe type (a furnace smelts, a blast furnace blasts, a smoker smokes).
 * The fuel is the player's; an unfuelled furnace waits. Its setting "network" keeps it from the
 * network's operations while disabled.
 */
object VanillaPhysicalMachine {
    /** The block that cooks each cooking recipe type in the world; its id is the capability. */
    val cookers = mapOf("minecraft:smelting" to "minecraft:furnace", "minecraft:blasting" to "minecraft:blast_furnace", "minecraft:smoking" to "minecraft:smoker")

    /**
     * When LoadedBlockAccess.entity gives no furnace-type block entity at this position, there is
     * no machine here and the result is null.
     */
    fun resolve(level: ServerLevel, position: BlockPos): NexusPhysicalItemMachine? =
        (LoadedBlockAccess.entity(level, position) as? AbstractFurnaceBlockEntity)?.let { Furnace(level, it) }

    private class Furnace(private val level: ServerLevel, override val entity: AbstractFurnaceBlockEntity) : NexusPhysicalItemMachine, NexusMachineConfiguration {
        private val codec = ItemResourceCodec(level.registryAccess())
        /**
         * The capability is the block's registry id, for example "minecraft:blast_furnace", which
         * is a value in cookers. It is this value that matchesRecipe compares against.
         */
        override val capabilities = setOf(ProductionCapabilityId(BuiltInRegistries.BLOCK.getKey(entity.blockState.block).toString()))
        /**
         * The flag is stored inverted, so a furnace whose persistent data has no flag reads as
         * enabled.
         */
        private var enabled: Boolean
            get() = !entity.persistentData.getBoolean(DISABLED)
            set(value) = entity.persistentData.putBoolean(DISABLED, !value)

        override fun matchesRecipe(id: ProductionRecipeId, inputs: Map<ResourceKey, Long>, outputs: Map<ResourceKey, Long>): Boolean {
            // An unknown recipe id, or a recipe that is not a cooking recipe, never matches.
            val recipe = level.server.recipeManager.byKey(ResourceLocation.parse(id.value)).orElse(null)?.value() as? AbstractCookingRecipe ?: return false
            // Cooking takes exactly one input kind, so no inputs or several inputs do not match.
            val input = inputs.entries.singleOrNull() ?: return false
            val result = recipe.getResultItem(level.registryAccess())
            // The recipe type must map through cookers to this furnace's own block, so a blast
            // furnace rejects a smelting recipe. The input must be a count of 1. The outputs must
            // be exactly the result stack at its own count, for example one raw iron in and one
            // iron ingot out.
            return ProductionCapabilityId(cookers[BuiltInRegistries.RECIPE_TYPE.getKey(recipe.type).toString()] ?: return false) in capabilities &&
                input.value == 1L && recipe.ingredients.single().test(codec.stack(input.key)) && outputs == mapOf(codec.key(result) to result.count.toLong())
        }

        /**
         * "machine_disabled" is the problem only while the "network" setting is on "disabled".
         */
        override fun configurationProblem(): String? = if (enabled) null else "machine_disabled"

        /** Copies, so what was seen stays as it was while the slot changes. */
        override fun input(): ItemStack = entity.getItem(0).copy()

        /**
         * Slot 2 is the result slot. Slot 1 holds fuel, and nothing here inserts into it or
         * extracts from it.
         */
        override fun output(): ItemStack = entity.getItem(2).copy()

        override fun status(): NexusMachineStatus {
            // The furnace counts as fuelled while it is still burning or when the fuel slot holds
            // something burnable. Otherwise the status carries "no_fuel".
            val fuelled = entity.litTime > 0 || AbstractFurnaceBlockEntity.isFuel(entity.getItem(1))
            return NexusMachineStatus(entity.cookingProgress, fuelled, if (fuelled) null else "no_fuel")
        }

        /**
         * Returns what did not fit. A different item already in the slot refuses the whole offer.
         * With 60 held, 10 offered and a max stack of 64, 4 move and 6 come back.
         */
        override fun insertInput(stack: ItemStack, simulate: Boolean): ItemStack {
            val held = input()
            if (!held.isEmpty && !ItemStack.isSameItemSameComponents(held, stack)) return stack
            val moved = minOf(stack.count, stack.maxStackSize - held.count)
            // The slot is rewritten from the offered stack at the summed count. Held and offered
            // stacks matched on item and components, so nothing is lost.
            if (!simulate && moved > 0) entity.setItem(0, stack.copyWithCount(held.count + moved))
            return stack.copyWithCount(stack.count - moved)
        }

        override fun extractOutput(count: Int, simulate: Boolean): ItemStack = extract(2, count, simulate)

        override fun extractInput(count: Int, simulate: Boolean): ItemStack = extract(0, count, simulate)

        /**
         * A simulated extract reports at most what the slot holds and leaves it untouched. A real
         * extract goes through removeItem.
         */
        private fun extract(slot: Int, count: Int, simulate: Boolean): ItemStack =
            if (simulate) entity.getItem(slot).copyWithCount(minOf(count, entity.getItem(slot).count)) else entity.removeItem(slot, count)

        /**
         * The last argument is the chosen index in the choice list: 0 while enabled, 1 while
         * disabled.
         */
        override fun settings() = listOf(NexusMachineSetting("network", true,
            listOf(NexusMachineChoice("enabled"), NexusMachineChoice("disabled")), if (enabled) 0 else 1))

        override fun configure(setting: String, choice: String): Boolean {
            // Any other setting or choice is refused and changes nothing.
            if (setting != "network" || choice !in setOf("enabled", "disabled")) return false
            enabled = choice == "enabled"
            return true
        }
    }

    private const val DISABLED = "nexus_storage_network_disabled"
}

/** The game's workstations installed in the network as machines: a crafting table crafts, and a furnace, blast furnace or smoker cooks by its recipe type. */
object VanillaMachines : NexusMachineAdapter {
    /**
     * Reverses cookers so a block id leads to its recipe type, for example "minecraft:smoker" to
     * "minecraft:smoking". The crafting table is added on its own.
     */
    private val capabilities = mapOf("minecraft:crafting_table" to "minecraft:crafting") + VanillaPhysicalMachine.cookers.entries.associate { (type, block) -> block to type }

    /**
     * Only an item with no components whose id is in the map adapts; anything else gives null.
     */
    override fun adapt(instance: UUID, item: ResourceKey): ProductionMachine? = capabilities[item.id]
        ?.takeIf { item.type == ResourceTypeId.ITEM && item.components.isEmpty() }
        ?.let { ProductionMachine(instance, item.id, setOf(ProductionCapabilityId(it)), 1) }
}
