/** Stand-in for Minecraft 1.21.1's VertexFormat: the layout of a vertex; its elements are not kept, as nothing is drawn. */
package com.mojang.blaze3d.vertex;

public final class VertexFormat {
    private VertexFormat() {}

    public static Builder builder() { return new Builder(); }

    public enum Mode { QUADS }

    public static class Builder {
        public Builder add(String name, VertexFormatElement element) { return this; }

        public VertexFormat build() { return new VertexFormat(); }
    }
}
