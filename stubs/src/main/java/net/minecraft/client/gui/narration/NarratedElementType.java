/** Stand-in for Minecraft 1.21.1's NarratedElementType: the kinds of narrated text. */
package net.minecraft.client.gui.narration;

public enum NarratedElementType { TITLE, POSITION, HINT }
