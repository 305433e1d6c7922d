/*
 * Checks client-side wiring on a test world and the shared `Minecraft` instance. It checks which
 * renderer class is made for each block entity type, and that a monitoring renderer's texture is
 * freed both on logout and on shutdown. It also checks that a resource reload raises the fonts'
 * revision by one. Finally it checks that Ponder's index has one scene per guide, in guide order,
 * whose schematic path, tag and scene id come from the guide's name and category.
 */
package dev.caltalin.presentation.client

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.blaze3d.vertex.VertexConsumer
import dev.caltalin.TestWorld
import dev.caltalin.TestWorld.Companion.at
import dev.caltalin.infrastructure.block.MonitoringBlockEntity
import dev.caltalin.infrastructure.registry.NexusBlockEntities
import dev.caltalin.infrastructure.registry.NexusItems
import dev.caltalin.presentation.integration.ponder.NexusGuides
import dev.caltalin.presentation.theme.NexusFonts
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import net.createmod.ponder.api.scene.SceneBuilder
import net.createmod.ponder.foundation.PonderIndex
import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.resources.ResourceLocation
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent
import net.neoforged.neoforge.common.NeoForge
import net.neoforged.neoforge.event.GameShuttingDownEvent

class CaltaLinClientTest {
    private val world = TestWorld()
    private val minecraft = Minecraft.getInstance()

    /** Reloads the client's resources (which makes the renderers again), draws the entity and gives the texture it drew. */
    private fun draw(entity: MonitoringBlockEntity): ResourceLocation {
        // The reload comes first because renderers are made again on each reload, and textures
        // freed by an earlier event must not be reused.
        minecraft.reloadResourcePacks()
        var texture: ResourceLocation? = null
        // The buffer source records the texture of the render type it is asked for and returns a
        // consumer that discards every vertex.
        minecraft.blockEntityRenderDispatcher.getRenderer(entity)!!.render(entity, 0f, PoseStack(), MultiBufferSource { texture = it.texture(); VertexConsumer.IGNORED }, 0, 0)
        return texture!!
    }

    @Test
    fun `the renderers are made for their block entity types and free their textures on logout and on shutdown`() {
        minecraft.reloadResourcePacks()
        // The expected class names are listed in the same order as the block entity types below,
        // so each renderer is checked against its type.
        assertEquals(
            listOf("MonitorPanelRenderer", "MonitoringRenderer", "IndustrialMachineRenderer", "InformationPanelRenderer", "TerminalConsoleRenderer"),
            listOf(NexusBlockEntities.monitorPanel, NexusBlockEntities.monitoring, NexusBlockEntities.industrial, NexusBlockEntities.informationPanel, NexusBlockEntities.node)
                .map { minecraft.blockEntityRenderDispatcher.renderers[it.get()]!!.javaClass.simpleName },
        )
        world.place(at(0, 64, -4), NexusItems.monitoring.get())
        // Twenty ticks let the placed block entity reach the client level, where the renderer
        // reads it.
        world.tick(20)
        val entity = world.player.client().level().getBlockEntity(at(0, 64, -4)) as MonitoringBlockEntity
        val beforeLogout = draw(entity)
        assertNotNull(minecraft.textureManager.getTexture(beforeLogout))
        // Logging out must free the texture drawn before it. A fresh draw is then made so that
        // shutdown is checked on its own texture.
        NeoForge.EVENT_BUS.post(ClientPlayerNetworkEvent.LoggingOut())
        assertNull(minecraft.textureManager.getTexture(beforeLogout))
        val beforeShutdown = draw(entity)
        NeoForge.EVENT_BUS.post(GameShuttingDownEvent())
        assertNull(minecraft.textureManager.getTexture(beforeShutdown))
    }

    @Test
    fun `a resource reload bumps the fonts' revision`() {
        val revision = NexusFonts.revision
        minecraft.reloadResourcePacks()
        // Each reload raises the revision by exactly one.
        assertEquals(revision + 1, NexusFonts.revision)
    }

    @Test
    fun `Ponder's index holds every guide as a scene for its items, tagged with its category, that plays under the guide's name`() {
        // `registerAll` fills the index before the stories are read, and the comparisons rely on
        // the stories keeping the guides' order.
        PonderIndex.registerAll()
        val stories = PonderIndex.stories()
        assertEquals(NexusGuides.entries.map { it.name }, stories.map { it.schematicPath })
        assertEquals(NexusGuides.entries.map { "nexus_storage:${it.category}" }, stories.map { it.tags.single().toString() })
        // The crafting guide's components are its two blocks from this mod followed by the vanilla
        // crafting table, in that order.
        assertEquals("[nexus_storage:terminal, nexus_storage:server, minecraft:crafting_table]", stories.single { it.schematicPath == "guide_crafting" }.components.toString())
        // Running each storyboard on a fresh `SceneBuilder` must set the scene id to the story's
        // schematic path.
        stories.forEach { story -> assertEquals(story.schematicPath, SceneBuilder().also { story.storyBoard.program(it) }.id()) }
    }
}
