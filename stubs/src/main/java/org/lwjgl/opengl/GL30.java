/** Stand-in for LWJGL's GL30: calls are accepted and do nothing, as no GL context exists here. */
package org.lwjgl.opengl;

public class GL30 extends GL11 {
    public static void glGenerateMipmap(int target) {}
}
