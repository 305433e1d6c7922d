/** Stand-in for Minecraft 1.21.1's Packet: something sent to the other side; the stand-in carries it as an object. */
package net.minecraft.network.protocol;

public interface Packet<T> {
}
