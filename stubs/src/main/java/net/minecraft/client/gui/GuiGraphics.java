/**
 * Stand-in for Minecraft 1.21.1's GuiGraphics: records the text, items and fills drawn so a test
 * can read the screen. Positions are recorded in screen space, after the pose's transform.
 */
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3f;

public class GuiGraphics {
    public record Text(String text, float x, float y, int color, boolean shadow) {}

    public record Item(ItemStack stack, float x, float y) {}

    /** A fill; a gradient fill records its top colour as {@code color} and its bottom colour as {@code bottomColor}. */
    public record Fill(float x1, float y1, float x2, float y2, int color, int bottomColor) {}

    /** A textured rectangle: the sprite or texture drawn, where, how big and its tint (ARGB, from the 0..1 channels). */
    public record Blit(ResourceLocation texture, float x, float y, int width, int height, int color) {}

    /** A tooltip: its lines' text and the mouse position it was asked for at. */
    public record TooltipLines(List<String> lines, int x, int y) {}

    public final List<Text> texts = new ArrayList<>();
    public final List<Item> items = new ArrayList<>();
    public final List<Fill> fills = new ArrayList<>();
    public final List<Blit> blits = new ArrayList<>();
    public final List<TooltipLines> tooltips = new ArrayList<>();

    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource;

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.bufferSource = bufferSource;
    }

    public PoseStack pose() { return pose; }

    /** Sends what was batched; the stand-in keeps its records. */
    public void flush() {}

    public MultiBufferSource.BufferSource bufferSource() { return bufferSource; }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        // Corners are recorded as given, where the game's fill reorders each pair.
        fillGradient(x1, y1, x2, y2, color, color);
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        Vector3f from = screen(x1, y1);
        Vector3f to = screen(x2, y2);
        fills.add(new Fill(from.x, from.y, to.x, to.y, colorFrom, colorTo));
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        // A null text throws here; the game's draws nothing and returns 0.
        Vector3f at = screen(x, y);
        texts.add(new Text(text, at.x, at.y, color, shadow));
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.toString(), x, y, color, shadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void renderTooltip(Font font, List<? extends FormattedCharSequence> lines, int mouseX, int mouseY) {
        tooltips.add(new TooltipLines(lines.stream().map(Object::toString).toList(), mouseX, mouseY));
    }

    public void renderItem(ItemStack stack, int x, int y) {
        Vector3f at = screen(x, y);
        items.add(new Item(stack, at.x, at.y));
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        renderComponentTooltip(font, List.of(text), mouseX, mouseY);
    }

    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        renderComponentTooltip(font, List.of(stack.getHoverName()), mouseX, mouseY);
    }

    /** Draws the text in lines of at most {@code width}, broken between words (a word longer than a line is cut). */
    public void drawWordWrap(Font font, FormattedText text, int x, int y, int width, int color) {
        List<String> lines = new ArrayList<>();
        String line = "";
        for (String word : text.getString().split(" ")) {
            String joined = line.isEmpty() ? word : line + " " + word;
            if (font.width(joined) <= width) {
                line = joined;
                continue;
            }
            if (!line.isEmpty()) lines.add(line);
            line = word;
            while (font.width(line) > width) {
                String head = font.plainSubstrByWidth(line, width);
                if (head.isEmpty()) head = line.substring(0, line.offsetByCodePoints(0, 1));
                lines.add(head);
                line = line.substring(head.length());
            }
        }
        if (!line.isEmpty()) lines.add(line);
        for (int i = 0; i < lines.size(); i++) drawString(font, lines.get(i), x, y + i * font.lineHeight, color, false);
    }

    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        tooltips.add(new TooltipLines(lines.stream().map(Component::getString).toList(), mouseX, mouseY));
    }

    /** Draws a text over the item's bottom-right corner: {@code text}, or the count when it is null and not 1; nothing when empty. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y, String text) {
        // Only the count text is drawn; the game's also draws the durability bar and cooldown
        // overlay.
        if (stack.isEmpty()) return;
        String count = text != null ? text : stack.getCount() == 1 ? null : String.valueOf(stack.getCount());
        if (count == null || count.isEmpty()) return;
        pose.pushPose();
        pose.translate(0f, 0f, 200f);
        drawString(font, count, x + 19 - 2 - font.width(count), y + 6 + 3, 0xFFFFFFFF, true);
        pose.popPose();
    }

    public void blit(int x, int y, int z, int width, int height, TextureAtlasSprite sprite, float red, float green, float blue, float alpha) {
        Vector3f at = screen(x, y);
        blits.add(new Blit(sprite.name(), at.x, at.y, width, height, channel(alpha) << 24 | channel(red) << 16 | channel(green) << 8 | channel(blue)));
    }

    /** A region of a texture of textureWidth × textureHeight, from u, v over uWidth × vHeight, drawn untinted at width × height. */
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight, int textureWidth, int textureHeight) {
        Vector3f at = screen(x, y);
        blits.add(new Blit(texture, at.x, at.y, width, height, 0xFFFFFFFF));
    }

    /** A one-pixel frame inside the rectangle, as four fills. */
    public void renderOutline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    private static int channel(float value) { return Math.round(Math.max(0f, Math.min(1f, value)) * 255f); }

    private Vector3f screen(float x, float y) {
        return pose.last().pose().transformPosition(x, y, 0f, new Vector3f());
    }
}
