// Stand-in for Minecraft's EditBox, not the game's code: written from SymeDor's calls.
// A one-line text field: while focused it takes typed characters at the cursor, Backspace,
// Delete, Left, Right, Home and End. Every change of the value is passed to the responder.
// There is no selection: moveCursorToEnd's flag is accepted and ignored.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private int displayPos;
    private boolean bordered = true;
    private int textColor = 0xFFE0E0E0;
    private int textColorUneditable = 0xFF707070;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setValue(String text) {
        this.value = text.length() > this.maxLength ? text.substring(0, this.maxLength) : text;
        this.moveCursorToEnd(false);
        this.onValueChange();
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (this.value.length() > maxLength) {
            this.value = this.value.substring(0, maxLength);
            this.cursorPos = Math.min(this.cursorPos, maxLength);
            this.onValueChange();
        }
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    /** Here the colour of the hint shown while the box is empty. */
    public void setTextColorUneditable(int color) {
        this.textColorUneditable = color;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void moveCursorToEnd(boolean extendSelection) {
        this.cursorPos = this.value.length();
    }

    /** Inserts at the cursor as much of text as maxLength leaves room for. */
    public void insertText(String text) {
        // Unlike the game, the text goes in as given: disallowed characters are not stripped, and
        // there is no selection for it to replace.
        int room = this.maxLength - this.value.length();
        if (room <= 0 || text.isEmpty()) {
            return;
        }
        String inserted = text.length() > room ? text.substring(0, room) : text;
        this.value = this.value.substring(0, this.cursorPos) + inserted + this.value.substring(this.cursorPos);
        this.cursorPos += inserted.length();
        this.onValueChange();
    }

    /** Deletes count characters after the cursor, or before it when count is negative. */
    public void deleteChars(int count) {
        int from = Math.max(0, Math.min(this.cursorPos, this.cursorPos + count));
        int to = Math.min(this.value.length(), Math.max(this.cursorPos, this.cursorPos + count));
        if (from == to) {
            return;
        }
        this.value = this.value.substring(0, from) + this.value.substring(to);
        this.cursorPos = from;
        this.onValueChange();
    }

    private void onValueChange() {
        if (this.responder != null) {
            this.responder.accept(this.value);
        }
    }

    private boolean canConsumeInput() {
        return this.visible && this.active && this.isFocused();
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        int codepoint = event.codepoint();
        // Control characters and DEL are refused as in the game, but the section sign (code point
        // 167) gets through here, where the game refuses it.
        if (!this.canConsumeInput() || codepoint < 32 || codepoint == 127) {
            return false;
        }
        this.insertText(Character.toString(codepoint));
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!this.canConsumeInput()) {
            return false;
        }
        // Only these six keys act here. The game's box also handles select-all, copy, cut and
        // paste shortcuts and word moves with Ctrl, and it extends a selection with Shift.
        switch (event.key()) {
            case InputConstants.KEY_BACKSPACE -> this.deleteChars(-1);
            case InputConstants.KEY_DELETE -> this.deleteChars(1);
            case InputConstants.KEY_LEFT -> this.cursorPos = Math.max(0, this.cursorPos - 1);
            case InputConstants.KEY_RIGHT -> this.cursorPos = Math.min(this.value.length(), this.cursorPos + 1);
            case InputConstants.KEY_HOME -> this.cursorPos = 0;
            case InputConstants.KEY_END -> this.cursorPos = this.value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    /** A click puts the cursor at the clicked character. */
    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        this.updateDisplayPos();
        String shown = this.value.substring(this.displayPos);
        int offset = this.font.plainSubstrByWidth(shown, (int) event.x() - this.textX() + Font.ADVANCE / 2).length();
        this.cursorPos = Math.min(this.value.length(), this.displayPos + offset);
    }

    private int textX() {
        return this.bordered ? this.getX() + 4 : this.getX();
    }

    private int innerWidth() {
        return this.bordered ? this.width - 8 : this.width;
    }

    /** Scrolls the shown part so the cursor stays inside the box. */
    private void updateDisplayPos() {
        this.displayPos = Math.min(this.displayPos, Math.min(this.cursorPos, this.value.length()));
        int visible = Math.max(1, this.innerWidth() / Font.ADVANCE);
        if (this.cursorPos - this.displayPos > visible) {
            this.displayPos = this.cursorPos - visible;
        }
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (this.bordered) {
            graphics.fill(this.getX() - 1, this.getY() - 1, this.getRight() + 1, this.getBottom() + 1, this.isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
            graphics.fill(this.getX(), this.getY(), this.getRight(), this.getBottom(), 0xFF000000);
        }
        int textX = this.textX();
        int textY = this.getY() + (this.height - 8) / 2;
        this.updateDisplayPos();
        if (this.value.isEmpty() && this.hint != null) {
            graphics.text(this.font, this.font.plainSubstrByWidth(this.hint.getString(), this.innerWidth()), textX, textY, this.textColorUneditable, true);
        } else {
            String shown = this.font.plainSubstrByWidth(this.value.substring(this.displayPos), this.innerWidth());
            graphics.text(this.font, shown, textX, textY, this.textColor, true);
        }
        // While the box is focused, the cursor is drawn on every frame, so it never blinks as the
        // game's cursor does.
        if (this.isFocused()) {
            int cursorX = textX + this.font.width(this.value.substring(this.displayPos, this.cursorPos));
            graphics.fill(cursorX, textY - 1, cursorX + 1, textY + this.font.lineHeight, this.textColor);
        }
    }

    @Override
    public void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, this.getMessage());
    }
}
