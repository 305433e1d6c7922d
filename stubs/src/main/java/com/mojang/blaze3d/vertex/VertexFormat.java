/** Stand-in for Minecraft 1.21.1's VertexFormat: the named elements of a vertex, in order. */
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public record VertexFormat(List<String> getElementAttributeNames) {
    public static Builder builder() { return new Builder(); }

    public enum Mode { QUADS }

    public static class Builder {
        private final List<String> names = new ArrayList<>();

        public Builder add(String name, VertexFormatElement element) { names.add(name); return this; }

        public VertexFormat build() { return new VertexFormat(List.copyOf(names)); }
    }
}
