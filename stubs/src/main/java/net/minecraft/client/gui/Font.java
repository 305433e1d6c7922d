/**
 * Stand-in for Minecraft 1.21.1's Font: every character is 6 units wide and a line is 9 high;
 * drawing draws nothing and returns the x after the text. {@code getFontSet} is public here
 * (the mod calls it; the game's is not public).
 */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import net.minecraft.client.gui.font.FontSet;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;

public class Font {
    public static final int CHAR_WIDTH = 6;

    public final int lineHeight = 9;
    private final Function<ResourceLocation, FontSet> fonts;

    public Font(Function<ResourceLocation, FontSet> fonts, boolean filterFishyGlyphs) {
        this.fonts = fonts;
    }

    public FontSet getFontSet(ResourceLocation id) { return fonts.apply(id); }

    public int width(String text) { return text.codePointCount(0, text.length()) * CHAR_WIDTH; }

    public int width(FormattedText text) { return width(text.getString()); }

    /** The longest start of {@code text} that is at most {@code maxWidth} wide. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int end = 0;
        int used = 0;
        while (end < text.length()) {
            int next = text.offsetByCodePoints(end, 1);
            if (used + CHAR_WIDTH > maxWidth) break;
            used += CHAR_WIDTH;
            end = next;
        }
        return text.substring(0, end);
    }

    /** The text in lines of at most maxWidth, broken between words; each line reads back as its text. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        String line = "";
        for (String word : text.getString().split(" ")) {
            String joined = line.isEmpty() ? word : line + " " + word;
            // A too-wide word stays whole here; the game's split breaks it mid-word.
            if (width(joined) <= maxWidth || line.isEmpty()) line = joined;
            else { lines.add(new Line(line)); line = word; }
        }
        if (!line.isEmpty()) lines.add(new Line(line));
        return lines;
    }

    private record Line(String text) implements FormattedCharSequence {
        @Override public String toString() { return text; }
    }

    public int drawInBatch(String text, float x, float y, int color, boolean shadow, Matrix4f matrix, MultiBufferSource buffers, DisplayMode mode, int background, int light, boolean bidi) {
        return (int) x + width(text);
    }

    public int drawInBatch(FormattedCharSequence text, float x, float y, int color, boolean shadow, Matrix4f matrix, MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        // Returns x unchanged; the game's returns the x after the text.
        return (int) x;
    }

    public enum DisplayMode { NORMAL }
}
