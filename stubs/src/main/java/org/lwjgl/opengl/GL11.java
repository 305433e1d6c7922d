/** Stand-in for LWJGL's GL11: the constants the mod names (OpenGL's own values); nothing is drawn. */
package org.lwjgl.opengl;

public class GL11 {
    public static final int GL_TEXTURE_2D = 0x0DE1;
    public static final int GL_LINEAR = 0x2601;
}
