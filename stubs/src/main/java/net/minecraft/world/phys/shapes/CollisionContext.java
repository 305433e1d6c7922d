/** Stand-in for Minecraft 1.21.1's CollisionContext: who asks for a shape; the stand-in has only the empty context. */
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    static CollisionContext empty() {
        return new CollisionContext() { };
    }
}
