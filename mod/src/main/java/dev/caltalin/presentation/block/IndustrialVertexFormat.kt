package dev.caltalin.presentation.block

import com.mojang.blaze3d.vertex.VertexFormat
import com.mojang.blaze3d.vertex.VertexFormatElement

/** The vertex layout of the industrial shader; the names are the attributes its program declares. */
object IndustrialVertexFormat {
    /**
     * Element order and names must match the inputs the industrial program declares. The renderer
     * fills every element for each vertex.
     */
    val format: VertexFormat = VertexFormat.builder()
        .add("Position", VertexFormatElement.POSITION)
        .add("Color", VertexFormatElement.COLOR)
        .add("UV0", VertexFormatElement.UV0)
        .add("UV2", VertexFormatElement.UV2)
        .add("Normal", VertexFormatElement.NORMAL)
        .build()
}
