/** Stand-in for Minecraft 1.21.1's MenuProvider: makes a server menu; its title is not kept. */
package net.minecraft.world;

import net.minecraft.world.inventory.MenuConstructor;

public interface MenuProvider extends MenuConstructor {
}
