/**
 * Stand-in for Minecraft 1.21.1's EditBox: one line of text with a cursor, a length limit, a
 * filter the whole new value must pass and a responder told of each change. Typing reaches it
 * while it is visible and focused: {@link #charTyped} inserts, {@link #keyPressed} handles
 * backspace, delete, left, right, home and end, and Ctrl+V pastes the clipboard. No selection.
 */
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * Unlike the game's EditBox, a click only focuses the box and does not move the cursor, and Ctrl
 * with Backspace, Delete or the arrows acts on one character, not a word.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int cursorPosition;
    private int maxLength = 32;
    private Predicate<String> filter = text -> true;
    private Consumer<String> responder;
    private int textColor = 0xFFE0E0E0;
    private int textColorUneditable = 0xFF707070;
    private Component hint;
    private boolean bordered = true;
    private boolean editable = true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() { return value; }

    /** Sets the whole value if the filter accepts it, cut to the length limit; the cursor goes to the end. */
    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        moveCursorToEnd(false);
        changed();
    }

    public int getCursorPosition() { return cursorPosition; }

    public void setCursorPosition(int position) { cursorPosition = Math.max(0, Math.min(value.length(), position)); }

    public void moveCursorToEnd(boolean select) { cursorPosition = value.length(); }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            setCursorPosition(cursorPosition);
            changed();
        }
    }

    public void setFilter(Predicate<String> filter) { this.filter = filter; }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    public void setTextColor(int color) { textColor = color; }

    public void setTextColorUneditable(int color) { textColorUneditable = color; }

    public void setHint(Component hint) { this.hint = hint; }

    public void setBordered(boolean bordered) { this.bordered = bordered; }

    /** An uneditable box takes no typing. */
    public void setEditable(boolean editable) { this.editable = editable; }

    /** Inserts at the cursor what fits in the length limit, without control characters or §, if the filter accepts the result. */
    public void insertText(String text) {
        StringBuilder allowed = new StringBuilder();
        text.codePoints().filter(c -> c >= 32 && c != 127 && c != '§').forEach(allowed::appendCodePoint);
        String inserted = allowed.toString();
        int room = maxLength - value.length();
        if (inserted.length() > room) inserted = inserted.substring(0, Math.max(0, room));
        if (inserted.isEmpty()) return;
        String next = value.substring(0, cursorPosition) + inserted + value.substring(cursorPosition);
        if (!filter.test(next)) return;
        value = next;
        cursorPosition += inserted.length();
        changed();
    }

    @Override
    public boolean charTyped(char character, int modifiers) {
        // The game's EditBox returns false for a character it does not allow; here every typed
        // character counts as handled, even one that insertText drops.
        if (!visible || !isFocused() || !editable) return false;
        insertText(String.valueOf(character));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!visible || !isFocused() || !editable) return false;
        switch (keyCode) {
            case GLFW.GLFW_KEY_BACKSPACE -> { if (cursorPosition > 0) delete(cursorPosition - 1, cursorPosition); }
            case GLFW.GLFW_KEY_DELETE -> { if (cursorPosition < value.length()) delete(cursorPosition, cursorPosition + 1); }
            case GLFW.GLFW_KEY_LEFT -> setCursorPosition(cursorPosition - 1);
            case GLFW.GLFW_KEY_RIGHT -> setCursorPosition(cursorPosition + 1);
            case GLFW.GLFW_KEY_HOME -> setCursorPosition(0);
            case GLFW.GLFW_KEY_END -> moveCursorToEnd(false);
            case GLFW.GLFW_KEY_V -> {
                if (!Screen.hasControlDown()) return false;
                insertText(Minecraft.getInstance().keyboardHandler.getClipboard());
            }
            default -> { return false; }
        }
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int inset = bordered ? 4 : 0;
        if (bordered) graphics.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), 0xFFA0A0A0);
        int textY = bordered ? getY() + (getHeight() - 8) / 2 : getY();
        if (value.isEmpty() && hint != null && !isFocused()) {
            graphics.drawString(font, font.plainSubstrByWidth(hint.getString(), getWidth() - inset * 2), getX() + inset, textY, textColorUneditable, true);
        } else {
            // The game picks the uneditable colour by setEditable; here it follows active instead.
            graphics.drawString(font, font.plainSubstrByWidth(value, getWidth() - inset * 2), getX() + inset, textY, active ? textColor : textColorUneditable, true);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, getMessage());
    }

    private void delete(int from, int to) {
        String next = value.substring(0, from) + value.substring(to);
        if (!filter.test(next)) return;
        value = next;
        cursorPosition = from;
        changed();
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }
}
