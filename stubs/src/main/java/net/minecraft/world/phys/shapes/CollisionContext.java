/** Stand-in for Minecraft 1.21.1's CollisionContext: who asks for a shape; the stand-in asks for none. */
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
}
