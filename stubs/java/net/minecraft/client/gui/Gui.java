// Stand-in for Minecraft's Gui, not the game's code: written from SymeDor's calls. Here it holds
// the current screen and the gui size, and is where the host feeds mouse, keyboard and text input
// and draws the screen into a recording GuiGraphicsExtractor.
package net.minecraft.client.gui;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

public class Gui {
    private final Minecraft minecraft;
    private Screen screen;
    private int width = 960;
    private int height = 600;
    private double mouseX;
    private double mouseY;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Screen screen() {
        return this.screen;
    }

    /** The old screen is told it was removed; the new one is initialised at the gui size. */
    public void setScreen(Screen screen) {
        Screen old = this.screen;
        if (old != null) {
            old.removed();
        }
        this.screen = screen;
        if (screen != null) {
            screen.init(this.width, this.height);
        }
    }

    /** Sets the gui size (default 960×600) and re-initialises the current screen at it. */
    public void setWindowSize(int width, int height) {
        this.width = width;
        this.height = height;
        if (this.screen != null) {
            this.screen.init(width, height);
        }
    }

    /** One client tick for the current screen. */
    public void tick() {
        if (this.screen != null) {
            this.screen.tick();
        }
    }

    /** Button 0 is left, 1 right. */
    public boolean mousePress(double x, double y, int button) {
        this.mouseX = x;
        this.mouseY = y;
        return this.screen != null && this.screen.mouseClicked(new MouseButtonEvent(x, y, button, 0), false);
    }

    /** Moves the held button from the last mouse position to (x, y). */
    public boolean mouseDrag(double x, double y, int button) {
        double dragX = x - this.mouseX;
        double dragY = y - this.mouseY;
        this.mouseX = x;
        this.mouseY = y;
        return this.screen != null && this.screen.mouseDragged(new MouseButtonEvent(x, y, button, 0), dragX, dragY);
    }

    public boolean mouseRelease(double x, double y, int button) {
        this.mouseX = x;
        this.mouseY = y;
        return this.screen != null && this.screen.mouseReleased(new MouseButtonEvent(x, y, button, 0));
    }

    /** Press and release at one point; returns whether the press was taken. */
    public boolean click(double x, double y, int button) {
        boolean taken = this.mousePress(x, y, button);
        this.mouseRelease(x, y, button);
        return taken;
    }

    /** Left press at the first point, drag to the second, release there. */
    public void drag(double fromX, double fromY, double toX, double toY) {
        this.mousePress(fromX, fromY, 0);
        this.mouseDrag(toX, toY, 0);
        this.mouseRelease(toX, toY, 0);
    }

    /** A positive amount scrolls up. */
    public boolean scroll(double x, double y, double vertical) {
        this.mouseX = x;
        this.mouseY = y;
        return this.screen != null && this.screen.mouseScrolled(x, y, 0.0, vertical);
    }

    /** A key goes to the open screen; with none open it presses the key mappings bound to it. */
    public boolean keyPress(int keyCode) {
        if (this.screen != null) {
            return this.screen.keyPressed(new KeyEvent(keyCode, 0, 0));
        }
        KeyMapping.click(keyCode);
        return true;
    }

    /** Types the text into the open screen one code point at a time. */
    public void type(String text) {
        text.codePoints().forEach(codepoint -> {
            if (this.screen != null) {
                this.screen.charTyped(new CharacterEvent(codepoint, 0));
            }
        });
    }

    /** Draws the current screen, background first, with the mouse at (mouseX, mouseY). */
    public GuiGraphicsExtractor extractScreen(int mouseX, int mouseY, float partialTick) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        if (this.screen != null) {
            this.screen.extractBackground(graphics, mouseX, mouseY, partialTick);
            this.screen.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
        return graphics;
    }
}
