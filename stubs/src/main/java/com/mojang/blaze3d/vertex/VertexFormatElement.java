/** Stand-in for Minecraft 1.21.1's VertexFormatElement: the standard vertex elements by name. */
package com.mojang.blaze3d.vertex;

public record VertexFormatElement(String name) {
    public static final VertexFormatElement POSITION = new VertexFormatElement("position");
    public static final VertexFormatElement COLOR = new VertexFormatElement("color");
    public static final VertexFormatElement UV0 = new VertexFormatElement("uv0");
    public static final VertexFormatElement UV2 = new VertexFormatElement("uv2");
    public static final VertexFormatElement NORMAL = new VertexFormatElement("normal");
}
