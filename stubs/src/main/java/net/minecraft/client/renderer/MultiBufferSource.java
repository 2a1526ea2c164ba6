// Stand-in for Minecraft's per-render-type vertex buffers; nothing is drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    class BufferSource implements MultiBufferSource {
        private static final VertexConsumer NO_VERTICES = new VertexConsumer() {
        };

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return NO_VERTICES;
        }

        /**
         * Draws nothing here, whereas Minecraft's endBatch draws the batched vertices.
         */
        public void endBatch(RenderType renderType) {
        }
    }
}
