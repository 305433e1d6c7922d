/** Stand-in for Minecraft 1.21.1's VertexFormatElement: the standard vertex elements. */
package com.mojang.blaze3d.vertex;

public enum VertexFormatElement { POSITION, COLOR, UV0, UV2, NORMAL }
