/** Stand-in for Minecraft 1.21.1's BlockEntityRenderDispatcher: handed to item renderers; the stand-in dispatches nothing. */
package net.minecraft.client.renderer.blockentity;

public class BlockEntityRenderDispatcher {
}
