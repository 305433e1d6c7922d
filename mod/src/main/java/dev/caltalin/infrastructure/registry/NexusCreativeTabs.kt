/*
 * Registers one creative-mode tab under the "nexus_storage" namespace through a deferred register,
 * which takes effect only once register attaches it to an event bus. The tab's icon and contents
 * are built inside lambdas, so the item and block holders are only resolved when the game builds
 * the tab.
 */
package dev.caltalin.infrastructure.registry

import dev.caltalin.integration.nexus.NexusHardwareCatalogue
import net.minecraft.core.registries.Registries
import net.minecraft.network.chat.Component
import net.minecraft.world.item.CreativeModeTab
import net.minecraft.world.item.ItemStack
import net.neoforged.bus.api.IEventBus
import net.neoforged.neoforge.registries.DeferredRegister

object NexusCreativeTabs {
    private val tabs: DeferredRegister<CreativeModeTab> =
        DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "nexus_storage")

    /**
     * Entries appear in the order they are accepted: the server, then hardware in catalogue key
     * order, wireless cards, fixed items, industrial items, components, modules, and finally the
     * creative energy source and debug stick. getValue throws if any catalogue key has no hardware
     * item.
     */
    private val main = tabs.register("main") { -> CreativeModeTab.builder()
        .title(Component.literal("Nexus Storage"))
        .icon { ItemStack(NexusBlocks.server.get()) }
        .displayItems { _, output ->
            listOf(NexusItems.server, *NexusHardwareCatalogue.definitions.keys.map { NexusItems.hardware.getValue(it) }.toTypedArray(), *NexusItems.wirelessCards.values.toTypedArray(), NexusItems.cable, NexusItems.energyInlet, NexusItems.terminal, NexusItems.portableTerminal, NexusItems.controller, NexusItems.monitorPanel, NexusItems.externalInterface).forEach { output.accept(it.get()) }
            NexusItems.industrial.values.forEach { output.accept(it.get()) }
            NexusItems.components.values.forEach { output.accept(it.get()) }
            NexusItems.modules.values.forEach { output.accept(it.get()) }
            listOf(NexusItems.creativeEnergySource, NexusItems.debugStick).forEach { output.accept(it.get()) }
        }
        .build()
    }

    /**
     * Has to run during mod construction, before the creative tab registry is filled, or the tab
     * never exists.
     */
    fun register(bus: IEventBus) = tabs.register(bus)
}
