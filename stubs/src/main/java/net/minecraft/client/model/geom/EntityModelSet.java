/** Stand-in for Minecraft 1.21.1's EntityModelSet: handed to item renderers; the stand-in bakes no entity models. */
package net.minecraft.client.model.geom;

public class EntityModelSet {
}
