package dev.symedor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.fabricmc.loader.impl.FabricClientLauncher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The settings screen's layout, scrolling and text rules. */
class ScreenRulesTest {
    private Minecraft mc;

    @BeforeEach
    void launch() {
        mc = FabricClientLauncher.launch();
        mc.disconnect();
    }

    @AfterEach
    void restore() {
        mc.gui.setScreen(null);
        mc.gui.setWindowSize(960, 600);
        mc.setLanguage("en_us");
    }

    @Test
    void smallWindowsKeepOneRowAndScrollingStopsAtBothEnds() {
        mc.gui.setWindowSize(100, 60);
        mc.gui.setScreen(new SymeDorConfigScreen(null));
        assertEquals(List.of("Performance"), cards());
        mc.gui.extractScreen(50, 30, 0.0F);

        // 320x200: one column of one row over the ten General cards. Cards start at (167, 76).
        mc.gui.setWindowSize(320, 200);
        assertEquals(List.of("Performance"), cards());
        assertTrue(mc.scroll(180, 90, 1.0));
        assertEquals(List.of("Performance"), cards());
        // One row per wheel event, whatever its size.
        mc.scroll(180, 90, -3.0);
        assertEquals(List.of("Balanced"), cards());
        for (int i = 0; i < 15; i++) {
            assertTrue(mc.scroll(180, 90, -3.0));
        }
        assertEquals(1, cards().size());
        assertTrue(cards().get(0).startsWith("Environment reaction strength"), cards()::toString);
        mc.scroll(180, 90, 1.0);
        assertEquals(List.of("Environment reaction"), cards());

        // A larger window re-clamps the stored offset: everything fits, so it starts at the top.
        mc.gui.setWindowSize(960, 600);
        assertEquals(10, cards().size());
        assertEquals("Performance", cards().get(0));
    }

    @Test
    void textComesFromTheSelectedTableElseFromTheGamesLanguage() {
        mc.setLanguage("ru_ru");
        mc.gui.setScreen(new SymeDorConfigScreen(null));
        assertTrue(messages().containsAll(List.of("Общие", "Готово", "Эффекты атмосферы")), messages()::toString);
        assertTrue(texts().contains("Вкл."));

        // No bundled table: the key goes to the game, which has this language's file for one key
        // and English for the rest.
        mc.setLanguage("de_de");
        mc.gui.setScreen(new SymeDorConfigScreen(null));
        assertTrue(messages().containsAll(List.of("Fertig", "Reset All", "General")), messages()::toString);
    }

    private List<String> messages() {
        return mc.gui.screen().children().stream()
                .map(child -> ((AbstractWidget) child).getMessage().getString()).toList();
    }

    /** The setting cards: everything after the search box, eight tabs and three actions. */
    private List<String> cards() {
        return messages().stream().skip(12).toList();
    }

    private List<String> texts() {
        return mc.gui.extractScreen(0, 0, 0.0F).texts().stream().map(GuiGraphicsExtractor.Text::text).toList();
    }
}
