/** Stand-in for Minecraft 1.21.1's VertexConsumer: the vertex calls the mod makes; {@link #IGNORED} drops them. */
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public interface VertexConsumer {
    VertexConsumer IGNORED = new VertexConsumer() {
        @Override
        public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) { return this; }

        @Override
        public VertexConsumer setColor(int color) { return this; }
    };

    VertexConsumer addVertex(Matrix4f pose, float x, float y, float z);

    VertexConsumer setColor(int color);

    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) { return addVertex(pose.pose(), x, y, z); }

    /**
     * In this stub, setUv, setOverlay, setLight and setNormal drop their values by default; in the
     * game, each consumer implements them.
     */
    default VertexConsumer setUv(float u, float v) { return this; }

    default VertexConsumer setOverlay(int overlay) { return this; }

    default VertexConsumer setLight(int light) { return this; }

    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) { return this; }
}
