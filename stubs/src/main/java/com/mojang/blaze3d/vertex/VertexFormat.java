/** Stand-in for Minecraft 1.21.1's VertexFormat: the named elements of a vertex, in order. */
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class VertexFormat {
    private final List<String> names;

    private VertexFormat(List<String> names) { this.names = List.copyOf(names); }

    public static Builder builder() { return new Builder(); }

    /** The attribute names a shader using this format declares. */
    public List<String> getElementAttributeNames() { return names; }

    public enum Mode { QUADS, TRIANGLES }

    public static class Builder {
        private final List<String> names = new ArrayList<>();

        public Builder add(String name, VertexFormatElement element) {
            names.add(name);
            return this;
        }

        public VertexFormat build() { return new VertexFormat(names); }
    }
}
