/*
 * Renders a machine's block item by resolving the stack to its industrial machine block, reading
 * that machine's mesh through a cache keyed by machine id, and drawing the fixed faces plus the
 * idle faces through the block renderer's shared draw routine. The item never shows an animation
 * frame.
 */
package dev.caltalin.presentation.block

import com.mojang.blaze3d.vertex.PoseStack
import dev.caltalin.infrastructure.block.IndustrialMachineBlock
import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.RenderType
import net.minecraft.world.item.BlockItem
import net.minecraft.world.item.ItemDisplayContext
import net.minecraft.world.item.ItemStack

/** Draws an industrial machine's item as its idle mesh; meshes are read once per machine. */
class IndustrialItemRenderer : BlockEntityWithoutLevelRenderer(Minecraft.getInstance().blockEntityRenderDispatcher, Minecraft.getInstance().entityModels) {
    private val meshes = HashMap<String, IndustrialMesh>()

    override fun renderByItem(stack: ItemStack, context: ItemDisplayContext, poses: PoseStack, buffers: MultiBufferSource, light: Int, overlay: Int) {
        // Any stack whose item is not a block item of an industrial machine draws nothing.
        val machine = ((stack.item as? BlockItem)?.block as? IndustrialMachineBlock)?.machine ?: return
        // The mesh is read from the resource manager the first time an id is seen and reused after
        // that; nothing in this class clears the cache.
        val mesh = meshes.getOrPut(machine.id) { IndustrialMesh.load(Minecraft.getInstance().resourceManager, machine.id) }
        IndustrialMachineRenderer.draw(buffers.getBuffer(RenderType.entitySolid(mesh.texture)), poses.last(), mesh.fixed + mesh.idle, light, overlay)
    }
}
