/** Stand-in for Minecraft 1.21.1's BlockEntityRenderDispatcher: the renderer of each block entity type, made again on every resource reload. */
package net.minecraft.client.renderer.blockentity;

import java.util.Map;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.block.entity.BlockEntity;

public class BlockEntityRenderDispatcher {
    private Map<?, BlockEntityRenderer<?>> renderers = Map.of();

    public void onResourceManagerReload(ResourceManager resources) { renderers = BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context()); }

    public Map<?, BlockEntityRenderer<?>> getRenderers() { return renderers; }

    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> getRenderer(E entity) { return (BlockEntityRenderer<E>) renderers.get(entity.getType()); }
}
