/*
 * Checks how model baking is adjusted for conforming blocks. `model` builds a baked model whose up
 * face returns flat quads whose corners are given as 12 floats: four corners of x, y and z.
 * `register` is handed the baking result map. It replaces the server, terminal and external
 * interface entries with a `ConformingBakedModel`, leaves other entries as they are, and shares
 * one wrapper between keys that point to the same baked model. The wrapped model splits a face
 * whose edge holds a neighbour's corner into a fan of triangles.
 */
package dev.caltalin.presentation.block

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertSame
import net.minecraft.client.renderer.block.model.BakedQuad
import net.minecraft.client.resources.model.BakedModel
import net.minecraft.client.resources.model.ModelResourceLocation
import net.minecraft.core.Direction
import net.minecraft.resources.ResourceLocation
import net.minecraft.util.RandomSource
import net.neoforged.neoforge.client.event.ModelEvent
import net.neoforged.neoforge.client.model.IQuadTransformer

class ConformingBakedModelTest {
    /**
     * Only the up side has quads; any other side, or a null side, gets an empty list.
     */
    private fun model(vararg quads: FloatArray) = BakedModel { _, side, _ ->
        if (side != Direction.UP) emptyList() else quads.map { corners ->
            BakedQuad(IntArray(4 * IQuadTransformer.STRIDE).also { vertices -> corners.forEachIndexed { index, value -> vertices[index / 3 * IQuadTransformer.STRIDE + index % 3] = value.toRawBits() } }, -1, Direction.UP, null, true, true)
        }
    }

    private fun key(path: String, variant: String = "") = ModelResourceLocation(ResourceLocation.fromNamespaceAndPath("nexus_storage", path), variant)

    @Test
    fun `the server, terminal and external interface models are wrapped once per baked model and a face meeting two neighbours becomes a fan`() {
        // The first quad covers x and z from 0 to 1. The other two split the strip z = 1..2 at x =
        // 0.5, so their shared corner (0.5, 1, 1) lies on the first quad's far edge.
        val block = model(
            floatArrayOf(0f, 1f, 0f, 0f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 0f),
            floatArrayOf(0f, 1f, 1f, 0f, 1f, 2f, .5f, 1f, 2f, .5f, 1f, 1f),
            floatArrayOf(.5f, 1f, 1f, .5f, 1f, 2f, 1f, 1f, 2f, 1f, 1f, 1f),
        )
        val other = model()
        // Two keys share `block`, the external interface key uses the empty model, and the cable
        // key is the one expected to stay unwrapped.
        val models = hashMapOf(key("server") to block, key("terminal", "facing=north") to block, key("external_interface", "inventory") to other, key("cable") to other)
        ConformingBakedModel.register(ModelEvent.ModifyBakingResult(models))

        val server = assertIs<ConformingBakedModel>(models[key("server")])
        // The terminal key maps to the same baked model as the server key, so it gets the same
        // wrapper instance.
        assertSame(server, models[key("terminal", "facing=north")])
        assertIs<ConformingBakedModel>(models[key("external_interface", "inventory")])
        assertSame(other, models[key("cable")])
        // The first face's far edge holds the neighbours' shared corner: five triangles, and the neighbours stay whole.
        assertEquals(7, server.getQuads(null, Direction.UP, RandomSource.create(0L)).size)
    }
}
