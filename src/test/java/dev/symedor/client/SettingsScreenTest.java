/*
 * Drives the settings screen through simulated input on a 960x600 window and checks both the
 * config values and the properties files it writes. One test opens the screen by key and through
 * the Mod Menu entrypoint, edits a toggle and two sliders, and confirms Done saves and returns to
 * the parent. The other filters cards by search, applies a preset, then resets one category and
 * then all. Widgets are found by message prefix among the screen's children, and cards are the
 * children after the first twelve. The after-each hook resets and saves all three configs, so no
 * file carries edits into a later test.
 */
package dev.symedor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.FabricClientLauncher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 2: the settings screen, opened by its key or by Mod Menu, edits and saves the configs. */
class SettingsScreenTest {
    private Minecraft mc;

    @BeforeEach
    void open() {
        mc = FabricClientLauncher.launch();
        mc.disconnect();
        // Widget positions are read from the live screen, so the window size is fixed before each
        // test to keep the layout the same.
        mc.gui.setWindowSize(960, 600);
    }

    @AfterEach
    void restore() {
        mc.gui.setScreen(null);
        // Reset and then save, so both the in-memory values and the files on disk are back at
        // their defaults.
        RimLightConfig.reset();
        AtmosphereConfig.reset();
        CartoonEffectsConfig.reset();
        RimLightConfig.save();
        AtmosphereConfig.save();
        CartoonEffectsConfig.save();
    }

    @Test
    void keyAndModMenuOpenItAndDoneSavesTheEditsAndReturnsToTheParent() throws Exception {
        // Key code 85 is pressed twice and then ticked; after the tick the config screen must be
        // open.
        mc.pressKey(85);
        mc.pressKey(85);
        mc.tick();
        Screen opened = mc.gui.screen();
        assertInstanceOf(SymeDorConfigScreen.class, opened);
        mc.click(centerX(widget("Done")), centerY(widget("Done")));
        // Opened by key, the screen returns to no screen on Done.
        assertNull(mc.gui.screen());

        // An empty parent lets the test check that Done returns to this exact instance.
        Screen parent = new Screen(Component.literal("Mods")) { };
        mc.gui.setScreen(parent);
        // The first modmenu entrypoint; its factory builds the config screen with the given
        // parent.
        ModMenuApi api = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).get(0);
        mc.gui.setScreen(api.getModConfigScreenFactory().create(parent));

        // The current value is read first, so the test holds whatever the toggle's starting state.
        boolean enabled = AtmosphereConfig.ENABLED.get();
        AbstractWidget toggle = widget("Atmosphere effects");
        mc.click(centerX(toggle), centerY(toggle));
        assertEquals(!enabled, AtmosphereConfig.ENABLED.get());
        AbstractWidget transition = widget("Transition speed");
        // Dragging 40 pixels past the right edge pins the slider at 10.0, and its label shows two
        // decimals.
        mc.drag(centerX(transition), centerY(transition), transition.getRight() + 40, centerY(transition));
        assertEquals(10.0, AtmosphereConfig.TRANSITION_SPEED.get());
        assertEquals("Transition speed: 10.00", transition.getMessage().getString());
        AbstractWidget blend = widget("Biome blend radius");
        // Dragging 40 pixels left of the slider drives the radius down to 0.
        mc.drag(centerX(blend), centerY(blend), blend.getX() - 40, centerY(blend));
        assertEquals(0, AtmosphereConfig.BIOME_BLEND_RADIUS.get());
        // Button 1 on the slider restores 24, the same value Reset All yields in the other test.
        mc.gui.click(centerX(blend), centerY(blend), 1);
        assertEquals(24, AtmosphereConfig.BIOME_BLEND_RADIUS.get());

        mc.click(centerX(widget("Done")), centerY(widget("Done")));
        assertSame(parent, mc.gui.screen());
        // Done has written the atmosphere file, and read takes it back from the config directory.
        Properties atmosphere = read("symedor-atmosphere.properties");
        assertEquals(String.valueOf(!enabled), atmosphere.getProperty("atmosphere.enabled"));
        assertEquals("10.0", atmosphere.getProperty("atmosphere.transitionSpeed"));
        assertEquals("24", atmosphere.getProperty("atmosphere.biomeBlendRadius"));
        // Any manual edit makes the stored profile CUSTOM.
        assertEquals("0", read("symedor-cartoon.properties").getProperty("ui.activeProfile"));
    }

    @Test
    void searchPresetsAndResetsActAcrossCategories() throws Exception {
        mc.gui.setScreen(new SymeDorConfigScreen(null));
        // Child 0 is the search box, the first of the twelve children that cards skips.
        AbstractWidget search = (AbstractWidget) mc.gui.screen().children().get(0);
        mc.click(centerX(search), centerY(search));
        mc.type("strength");
        mc.tick();
        List<String> cards = cards();
        assertTrue(cards.stream().anyMatch(c -> c.startsWith("Environment reaction strength")), cards::toString);
        assertTrue(cards.stream().anyMatch(c -> c.startsWith("Outline strength")), cards::toString);
        // The toggle's card does not match strength, so the search hides it even though it sits in
        // General.
        assertFalse(cards.contains("Atmosphere effects"), cards::toString);
        assertTrue(texts().contains("Search results"));

        clickWidget("General");
        assertTrue(cards().contains("Atmosphere effects"));
        // Vivid sets values in all three configs at once (thickness 4.0, blend radius 32, profile
        // 3) and writes the client file straight away.
        clickWidget("Vivid");
        assertEquals(4.0, RimLightConfig.THICKNESS.get());
        assertEquals(32, AtmosphereConfig.BIOME_BLEND_RADIUS.get());
        assertEquals(3, CartoonEffectsConfig.ACTIVE_PROFILE.get());
        assertEquals("4.0", read("symedor-client.properties").getProperty("rim_light.thickness"));
        List<String> texts = texts();
        assertEquals(1, texts.stream().filter("Active profile"::equals).count());
        // The Active profile label appears once and comes straight after the preset name in the
        // extracted text order.
        assertEquals("Active profile", texts.get(texts.indexOf("Vivid") + 1));

        clickWidget("Outlines");
        // Reset Category on Outlines restores thickness 3.0 and profile 0 but keeps the blend
        // radius at 32.
        clickWidget("Reset Category");
        assertEquals(3.0, RimLightConfig.THICKNESS.get());
        assertEquals(32, AtmosphereConfig.BIOME_BLEND_RADIUS.get());
        assertEquals(0, CartoonEffectsConfig.ACTIVE_PROFILE.get());
        // Reset All also restores the blend radius to 24 and writes it, and the Active profile
        // label disappears.
        clickWidget("Reset All");
        assertEquals(24, AtmosphereConfig.BIOME_BLEND_RADIUS.get());
        assertEquals("24", read("symedor-atmosphere.properties").getProperty("atmosphere.biomeBlendRadius"));
        assertEquals(0, texts().stream().filter("Active profile"::equals).count());
    }

    private AbstractWidget widget(String prefix) {
        // Returns the first child whose message starts with the prefix, so a short prefix takes
        // the earliest match in child order; a failure lists the current cards.
        return mc.gui.screen().children().stream()
                .filter(child -> child instanceof AbstractWidget)
                .map(child -> (AbstractWidget) child)
                .filter(w -> w.getMessage().getString().startsWith(prefix))
                .findFirst().orElseThrow(() -> new AssertionError("no widget " + prefix + " in " + cards()));
    }

    private void clickWidget(String prefix) {
        AbstractWidget target = widget(prefix);
        mc.click(centerX(target), centerY(target));
    }

    /** The setting cards: everything after the search box, eight tabs and three actions. */
    private List<String> cards() {
        // Every child from index 12 onward is cast to AbstractWidget.
        return mc.gui.screen().children().stream().skip(12)
                .map(child -> ((AbstractWidget) child).getMessage().getString()).toList();
    }

    private List<String> texts() {
        return mc.gui.extractScreen(0, 0, 0.0F).texts().stream().map(GuiGraphicsExtractor.Text::text).toList();
    }

    private static double centerX(AbstractWidget widget) {
        // Halving as a double keeps odd widths on a half pixel instead of rounding down.
        return widget.getX() + widget.getWidth() / 2.0;
    }

    private static double centerY(AbstractWidget widget) {
        return widget.getY() + widget.getHeight() / 2.0;
    }

    private static Properties read(String name) throws Exception {
        Properties properties = new Properties();
        // A missing file throws here, which fails the test.
        try (InputStream input = Files.newInputStream(FabricLoader.getInstance().getConfigDir().resolve(name))) {
            properties.load(input);
        }
        return properties;
    }
}
