/*
 * Wraps a baked model so that each of its faces is split at the extra boundary points
 * AxisAlignedSeams reports for it, then serves those precomputed faces. The constructor collects
 * the wrapped model's quads for every side, feeds all their corners to AxisAlignedSeams, and
 * passes each quad through conform, which uses point and interpolate to build the new vertices.
 * register swaps wrappers into the baking result for three model ids.
 */
package dev.caltalin.presentation.block

import com.mojang.blaze3d.vertex.PoseStack
import java.util.IdentityHashMap
import net.minecraft.client.renderer.RenderType
import net.minecraft.client.renderer.block.model.BakedQuad
import net.minecraft.client.resources.model.BakedModel
import net.minecraft.core.Direction
import net.minecraft.util.RandomSource
import net.minecraft.world.item.ItemDisplayContext
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.state.BlockState
import net.neoforged.neoforge.client.event.ModelEvent
import net.neoforged.neoforge.client.model.BakedModelWrapper
import net.neoforged.neoforge.client.model.IQuadTransformer
import net.neoforged.neoforge.client.model.data.ModelData
import org.slf4j.LoggerFactory
import kotlin.math.roundToInt

class ConformingBakedModel(original: BakedModel) : BakedModelWrapper<BakedModel>(original) {

    /**
     * Built once with a fixed seed of 0, empty model data and no state or render type, so later
     * getQuads calls return the same lists whatever their arguments. The seams see every quad's
     * corners from all sides before any quad is conformed.
     */
    private val quads: Map<Direction?, List<BakedQuad>> = 
        (listOf<Direction?>(null) + Direction.entries).associateWith { direction ->
            original.getQuads(null, direction, RandomSource.create(0L), ModelData.EMPTY, null)
        }.let { source -> 
            val seams = AxisAlignedSeams(source.values.flatten().map { quad -> (0..3).map { point(quad.vertices, it) } })
            source.mapValues { (_, facets) -> facets.flatMap { conform(it, seams) } }
        }

    override fun getQuads(state: BlockState?, side: Direction?, random: RandomSource): List<BakedQuad> = quads[side] ?: emptyList()

    override fun getQuads(
        state: BlockState?,
        side: Direction?,
        random: RandomSource,
        data: ModelData,
        type: RenderType?,
    ): List<BakedQuad> = quads[side] ?: emptyList()

    /**
     * Returning itself as the only pass makes item rendering draw the conformed quads rather than
     * the wrapped model's.
     */
    override fun getRenderPasses(stack: ItemStack, fabulous: Boolean): List<BakedModel> = listOf(this)

    override fun applyTransform(context: ItemDisplayContext, poses: PoseStack, left: Boolean): BakedModel {
        // The wrapped model still applies its display transform to poses, but returning this keeps
        // the conformed quads for the draw.
        originalModel.applyTransform(context, poses, left)
        return this
    }

    // Splits a quad whose edges carry extra seam points into a fan of triangles around its center.
    private fun conform(quad: BakedQuad, seams: AxisAlignedSeams): List<BakedQuad> {
        val source = quad.vertices
        val points = (0..3).map { point(source, it) }
        val boundary = seams.boundary(points)
        // A four-entry boundary keeps the original quad, so only quads with extra boundary points
        // are split.
        if (boundary.size == 4) return listOf(quad)
        val vertices = boundary.map { entry ->
            val weights = FloatArray(4)
            // An entry on edge e lies between corners e and e+1, wrapping 3 to 0; edge 1 at
            // fraction 0.25 weights corner 1 by 0.75 and corner 2 by 0.25.
            weights[entry.edge] = 1f - entry.fraction
            weights[(entry.edge + 1) % 4] = entry.fraction
            val vertex = interpolate(source, weights)
            // Position comes from the entry, not the blend, so the vertex lands exactly on the
            // seam point.
            repeat(3) {
                vertex[IQuadTransformer.POSITION + it] = entry.position[it].toRawBits()
            }
            vertex
        }
        val center = interpolate(source, FloatArray(4) { 0.25f })
        // Each triangle is stored as a quad with its last vertex repeated.
        val faces = vertices.indices.map { index ->
            center + vertices[index] + vertices[(index + 1) % vertices.size] + vertices[(index + 1) % vertices.size]
        }
        return faces.map { vertices ->
            BakedQuad(vertices, quad.tintIndex, quad.direction, quad.sprite, quad.isShade, quad.hasAmbientOcclusion())
        }
    }

    private fun interpolate(source: IntArray, weights: FloatArray): IntArray {
        // Starts from a copy of corner 0, so any field not blended below, such as the normal,
        // keeps corner 0's value.
        val result = source.copyOfRange(0, IQuadTransformer.STRIDE)
        listOf(
            IQuadTransformer.POSITION,
            IQuadTransformer.POSITION + 1,
            IQuadTransformer.POSITION + 2,
            IQuadTransformer.UV0,
            IQuadTransformer.UV0 + 1,
        ).forEach { offset ->
            var value = 0f
            for (vertex in 0..3) {
                value += Float.fromBits(source[vertex * IQuadTransformer.STRIDE + offset]) * weights[vertex]
            }
            result[offset] = value.toRawBits()
        }
        // Packed channels are blended component by component.
        listOf(IQuadTransformer.COLOR to 8, IQuadTransformer.UV2 to 16).forEach { (offset, bits) ->
            val mask = (1 shl bits) - 1
            var packed = 0
            (0..31 step bits).forEach { shift ->
                var value = 0f
                for (vertex in 0..3) {
                    value += ((source[vertex * IQuadTransformer.STRIDE + offset] ushr shift) and mask) * weights[vertex]
                }
                packed = packed or (value.roundToInt().coerceIn(0, mask) shl shift)
            }
            result[offset] = packed
        }
        return result
    }

    private fun point(vertices: IntArray, index: Int): AxisAlignedSeams.Point {
        val offset = index * IQuadTransformer.STRIDE + IQuadTransformer.POSITION
        return AxisAlignedSeams.Point(
            Float.fromBits(vertices[offset]),
            Float.fromBits(vertices[offset + 1]),
            Float.fromBits(vertices[offset + 2]),
        )
    }

    companion object {
        fun register(event: ModelEvent.ModifyBakingResult) {
            // Keyed by identity, so a model shared by several ids is wrapped once and counted once
            // in the log.
            val cache = IdentityHashMap<BakedModel, ConformingBakedModel>()
            event.models.replaceAll { key, model ->
                if (key.id().namespace == "nexus_storage" && key.id().path in setOf("server", "terminal", "external_interface")) {
                    cache.getOrPut(model) { ConformingBakedModel(model) }
                } else model
            }
            LoggerFactory.getLogger(ConformingBakedModel::class.java)
                .info("Conformed {} Nexus infrastructure models ({} baked faces)", cache.size, cache.values.sumOf { model -> model.quads.values.sumOf { it.size } })
        }
    }
}
