/*
 * Loads a block's mesh from a gzipped JSON resource into idle, fixed, animated-frame and wireless
 * face lists plus a texture, and can derive a wireless variant of itself. load first reads a
 * shared material file for the tile size, then the mesh file. Every face list goes through one
 * local parser. That parser reads baked UVs when the mesh has a "material" object, and otherwise
 * projects UVs from face positions. Animated frames project against the first frame's faces, which
 * keeps their UVs tied to the base geometry.
 */
package dev.caltalin.presentation.block

import com.google.gson.JsonArray
import com.google.gson.JsonParser
import java.io.InputStreamReader
import java.util.zip.GZIPInputStream
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.packs.resources.ResourceManager

data class IndustrialMesh(
    val idle: List<IndustrialFace>,
    val fixed: List<IndustrialFace>,
    val frames: List<List<IndustrialFace>>,
    val period: Int,
    val wirelessIdle: List<IndustrialFace> = idle,
    val wirelessFixed: List<IndustrialFace> = fixed,
    val texture: ResourceLocation = ResourceLocation.fromNamespaceAndPath("nexus_storage", "textures/block/material_grain.png"),
) {
    /**
     * The wireless lists become idle and fixed. Because the wireless arguments are not passed, the
     * result's wireless lists default to those same lists.
     */
    fun wirelessVariant(): IndustrialMesh = IndustrialMesh(
        idle = wirelessIdle,
        fixed = wirelessFixed,
        frames = frames,
        period = period,
        texture = texture,
    )

    companion object {
        fun load(resources: ResourceManager, id: String): IndustrialMesh {
            val materialPack = resources.getResourceOrThrow(ResourceLocation.fromNamespaceAndPath("nexus_storage", "materials/grain.json"))
                .openAsReader()
                .use { JsonParser.parseReader(it).asJsonObject }
            val tileSize = materialPack["model_units_per_tile"].asFloat
            val source = resources.getResourceOrThrow(
                ResourceLocation.fromNamespaceAndPath("nexus_storage", "meshes/$id.json.gz"),
            ).open().use { raw ->
                GZIPInputStream(raw).use { stream ->
                    InputStreamReader(stream, Charsets.UTF_8).use {
                        JsonParser.parseReader(it).asJsonObject
                    }
                }
            }
            val material = source.getAsJsonObject("material")
            // A missing material object selects unbaked mode. A present one must declare version
            // 1, or require throws IllegalArgumentException.
            require(material == null || material["version"].asInt == 1) { "Unsupported industrial material format" }
            // When reference is given, face i is projected from reference face i, so the reference
            // list must line up index by index with values.
            fun loadFaces(values: JsonArray, reference: List<IndustrialFace>? = null): List<IndustrialFace> {
                val baked = material != null
                return values.mapIndexed { index, element ->
                    val face = element.asJsonObject
                    val points = face.getAsJsonArray("p")
                        .map { point -> point.asJsonArray.map { it.asFloat }.toFloatArray() }.toTypedArray()
                    val uv = if (baked) {
                        face.getAsJsonArray("uv")
                            .map { point -> point.asJsonArray.map { it.asFloat }.toFloatArray() }
                            .toTypedArray()
                    } else {
                        // Without a baked material, UVs are projected from the matching reference face's positions.
                        MaterialCoordinates.project(points, tileSize, reference?.get(index)?.points ?: points)
                    }
                    // The UV count must match the point count, and each pair needs two finite
                    // floats. Baked coordinates must also lie in 0..1, so a baked 1.2 fails while
                    // a projected 1.2 passes.
                    val valid = uv.size == points.size && uv.all { pair ->
                        pair.size == 2 && pair.all {
                            it.isFinite() && (!baked || it in 0.0f..1.0f)
                        }
                    }
                    require(valid) { "Invalid industrial material coordinates" }
                    IndustrialFace(
                        points = points,
                        color = if (baked) 0xFFFFFF else face["c"].asInt,
                        emissive = face["e"].asBoolean,
                        uv = uv,
                    )
                }
            }
            // The first frame is parsed with no reference, so its unbaked UVs come from its own
            // points. Reparsing it as frame 0 against itself gives the same UVs.
            val base = loadFaces(source.getAsJsonArray("frames").first().asJsonArray)
            // Falls back to the same texture path as the constructor default.
            val texture = material?.get("texture")?.asString?.let(ResourceLocation::parse)
                ?: ResourceLocation.fromNamespaceAndPath("nexus_storage", "textures/block/material_grain.png")
            return IndustrialMesh(
                idle = loadFaces(source.getAsJsonArray("idle")),
                fixed = loadFaces(source.getAsJsonArray("static")),
                frames = source.getAsJsonArray("frames").map { loadFaces(it.asJsonArray, base) },
                period = source["period"].asInt,
                wirelessIdle = loadFaces(source.getAsJsonArray("wirelessIdle")),
                wirelessFixed = loadFaces(source.getAsJsonArray("wirelessStatic")),
                texture = texture,
            )
        }
    }
}
