/** Stand-in for Minecraft 1.21.1's MultiBufferSource: hands out vertex consumers that accept and drop vertices. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        @Override
        public VertexConsumer getBuffer(RenderType type) { return VertexConsumer.IGNORED; }

        /** Ends the pending batches; nothing is pending in the stand-in. */
        public void endBatch() {}
    }
}
