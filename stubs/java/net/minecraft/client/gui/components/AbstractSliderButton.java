// Stand-in for Minecraft's AbstractSliderButton, not the game's code: written from SymeDor's
// calls. value runs 0..1 along the widget: x + 4 is 0 and right - 4 is 1. A left click or drag
// sets it from the mouse x; the arrow keys step it by one pixel's worth while focused.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    private static final int HANDLE_WIDTH = 8;

    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    /** Refreshes the message from value. */
    protected abstract void updateMessage();

    /** Writes value back to what the slider edits. */
    protected abstract void applyValue();

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(this.getX(), this.getY(), this.getRight(), this.getBottom(), 0xFF000000);
        int handleX = this.getX() + (int) (this.value * (this.width - HANDLE_WIDTH));
        graphics.fill(handleX, this.getY(), handleX + HANDLE_WIDTH, this.getBottom(), 0xFFC0C0C0);
        var font = Minecraft.getInstance().font;
        String text = this.getMessage().getString();
        graphics.text(font, text, this.getX() + (this.width - font.width(text)) / 2, this.getY() + (this.height - 8) / 2, 0xFFFFFFFF, true);
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        this.setValueFromMouse(event.x());
    }

    @Override
    protected void onDrag(MouseButtonEvent event, double dragX, double dragY) {
        this.setValueFromMouse(event.x());
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() != InputConstants.KEY_LEFT && event.key() != InputConstants.KEY_RIGHT) {
            return false;
        }
        double step = (event.key() == InputConstants.KEY_LEFT ? -1.0 : 1.0) / (this.width - HANDLE_WIDTH);
        this.setValue(this.value + step);
        return true;
    }

    private void setValueFromMouse(double mouseX) {
        this.setValue((mouseX - (this.getX() + HANDLE_WIDTH / 2.0)) / (this.width - HANDLE_WIDTH));
    }

    private void setValue(double value) {
        double previous = this.value;
        this.value = Math.max(0.0, Math.min(1.0, value));
        if (previous != this.value) {
            this.applyValue();
        }
        this.updateMessage();
    }

    @Override
    public void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, this.getMessage());
    }
}
