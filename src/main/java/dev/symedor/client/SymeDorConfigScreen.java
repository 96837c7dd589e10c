/*
 * Builds an in-game settings screen that edits the values held by RimLightConfig, AtmosphereConfig
 * and CartoonEffectsConfig through a grid of glass-styled cards. The constructor registers every
 * option once as a Setting in a fixed list. init lays out the panel, search box, category tabs and
 * action buttons, then addVisibleSettings turns the filtered, scrolled slice of that list into
 * widgets. Searching, scrolling, switching category, resetting and applying a preset each update
 * screen state and then call rebuildWidgets, which runs init again, so widgets are short-lived
 * while the Setting list persists. Widgets write values as they change; saveAll persists them when
 * the screen closes, on a reset and when a preset is applied.
 */
package dev.symedor.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public final class SymeDorConfigScreen extends Screen {
    /**
     * Colors are packed ARGB ints: the text colors are fully opaque, while the glass fills keep
     * partial alpha so the world behind shows through.
     */
    private static final int CYAN = 0xFF55E8E0;
    private static final int WHITE = 0xFFF4FFFF;
    private static final int MUTED = 0xFF9FC7CB;
    private static final int GLASS = 0xB518343B;
    private static final int GLASS_HOVER = 0xD1265259;
    /**
     * CARD_HEIGHT and GAP drive both the row count computed in init and card placement in
     * addVisibleSettings, so changing either one moves cards and changes how many rows fit.
     */
    private static final int CARD_HEIGHT = 36;
    private static final int GAP = 7;

    /**
     * Screen restored by onClose; it may be null if the caller passed null.
     */
    private final Screen lastScreen;
    /**
     * Filled once in the constructor and kept across rebuilds; insertion order is the order cards
     * appear in, both within a category and in search results.
     */
    private final List<Setting> settings = new ArrayList<>();
    private Category category = Category.GENERAL;
    /**
     * Starts from the stored profile ordinal; fromId clamps it, so an out-of-range stored number
     * still yields a valid preset.
     */
    private Preset activePreset = Preset.fromId(CartoonEffectsConfig.ACTIVE_PROFILE.get());
    private String searchText = "";
    /**
     * Index of the first visible row of cards, not a pixel offset; addVisibleSettings and
     * mouseScrolled keep it within 0..totalRows-visibleRows.
     */
    private int scrollRow;
    /**
     * Set by the search responder and consumed by tick, which performs the rebuild outside the
     * edit box's own callback.
     */
    private boolean searchDirty;
    /**
     * True only while init runs; the search responder ignores any text change reported during that
     * time.
     */
    private boolean refreshing;
    private EditBox searchBox;
    /**
     * Layout values are computed in init and read by rendering and by scroll hit-testing, so they
     * are meaningful only after init has run.
     */
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int sidebarWidth;
    private int contentX;
    private int contentY;
    private int contentWidth;
    private int contentHeight;
    private int columns;
    private int visibleRows;
    private int totalRows;

    public SymeDorConfigScreen(final Screen lastScreen) {
        super(tr("title"));
        this.lastScreen = lastScreen;
        // Settings are created here rather than in init, because init runs again on every rebuild
        // and would otherwise add duplicate entries.
        this.createSettings();
    }

    /**
     * Rebuilt in full on every rebuildWidgets call, so anything that must survive a rebuild
     * (query, scroll row, category) lives in fields and is restored from them here.
     */
    @Override
    protected void init() {
        this.refreshing = true;
        // Layout for a 960x600 window: the panel is 940x570 at (10,15), the sidebar is 174 wide,
        // and the content area starts at x=199, y=82 and is 739 wide and 454 tall. The 20 and 18
        // margins keep a border around the panel on smaller windows.
        this.panelWidth = Math.min(940, this.width - 20);
        this.panelHeight = Math.min(570, this.height - 18);
        this.panelX = (this.width - this.panelWidth) / 2;
        this.panelY = (this.height - this.panelHeight) / 2;
        this.sidebarWidth = this.panelWidth >= 700 ? 174 : 142;
        this.contentX = this.panelX + this.sidebarWidth + 15;
        this.contentY = this.panelY + 67;
        this.contentWidth = this.panelWidth - this.sidebarWidth - 27;
        this.contentHeight = this.panelHeight - 116;
        // Two columns need at least 290 pixels of content width; the 739-pixel example gives two
        // columns.
        this.columns = this.contentWidth >= 290 ? 2 : 1;
        // Each row takes a card plus one gap, and the last row needs no trailing gap, hence the
        // extra GAP in the numerator: (454 + 7) / 43 = 10 rows. Math.max keeps at least one row on
        // very small windows.
        this.visibleRows = Math.max(1, (this.contentHeight + GAP) / (CARD_HEIGHT + GAP));

        // The 29-pixel offset leaves room for the magnifier glyph drawn at contentX + 9 in
        // extractRenderState.
        this.searchBox = new EditBox(this.font, this.contentX + 29, this.panelY + 24, this.contentWidth - 37, 26, tr("search"));
        this.searchBox.setBordered(false);
        this.searchBox.setTextColor(WHITE);
        this.searchBox.setTextColorUneditable(MUTED);
        this.searchBox.setHint(tr("search.hint"));
        this.searchBox.setMaxLength(96);
        // Restores the query across rebuilds; the responder is attached only afterwards, so this
        // restoring call is not treated as a user edit.
        this.searchBox.setValue(this.searchText);
        // Only real text changes count. A change jumps back to the first row and defers the
        // rebuild to tick instead of replacing widgets inside the callback of the box that is
        // firing it.
        this.searchBox.setResponder(newValue -> {
            if (this.refreshing || Objects.equals(this.searchText, newValue)) {
                return;
            }
            this.searchText = newValue;
            this.scrollRow = 0;
            this.searchDirty = true;
        });
        this.addRenderableWidget(this.searchBox);

        int tabY = this.panelY + 52;
        final int tabWidth = this.sidebarWidth - 20;
        // Tabs share the sidebar height below the title, clamped to 18..25 pixels each: with
        // panelHeight 570, 510 / 8 - 2 = 61 becomes 25; with panelHeight 200, 140 / 8 - 2 = 15
        // becomes 18.
        final int tabHeight = Mth.clamp((this.panelHeight - 60) / Category.values().length - 2, 18, 25);
        // One tab per Category in enum order. A tab shows as selected only while the query is
        // blank, because a non-blank query lists matches from every category.
        for (final Category category : Category.values()) {
            this.addRenderableWidget(new GlassButton(
                    this.panelX + 10,
                    tabY,
                    tabWidth,
                    tabHeight,
                    category.label(),
                    () -> this.selectCategory(category),
                    () -> this.searchText.isBlank() && this.category == category,
                    true
            ));
            tabY += tabHeight + 2;
        }

        // Three equal buttons of at most 100 pixels with two 7-pixel gaps (the 14), aligned to the
        // right edge of the content area: with contentX 199 and contentWidth 739 they start at
        // 624, and the last ends at 938.
        final int actionWidth = Math.min(100, (this.contentWidth - 14) / 3);
        final int actionStart = this.contentX + this.contentWidth - actionWidth * 3 - 14;
        final int actionY = this.panelY + this.panelHeight - 34;
        // The constant-false supplier means these action buttons never draw in the selected style,
        // only lit on hover or focus.
        this.addRenderableWidget(new GlassButton(actionStart, actionY, actionWidth, 24, tr("reset_category"), this::resetCategory, () -> false, true));
        this.addRenderableWidget(new GlassButton(actionStart + actionWidth + GAP, actionY, actionWidth, 24, tr("reset_all"), this::resetAll, () -> false, true));
        this.addRenderableWidget(new GlassButton(actionStart + (actionWidth + GAP) * 2, actionY, actionWidth, 24, tr("done"), this::onClose, () -> false, true));

        // Cards for the current filter and scroll position are created after the fixed controls on
        // every init.
        this.addVisibleSettings();
        this.refreshing = false;
    }

    /**
     * Performs the rebuild requested by the search responder, at most once per tick, however many
     * keystrokes arrived since the last one.
     */
    @Override
    public void tick() {
        if (!this.searchDirty) {
            return;
        }
        this.searchDirty = false;
        // rebuildWidgets replaces the search box with a new EditBox, so focus and the cursor are
        // moved onto the new instance to let typing continue without another click.
        this.rebuildWidgets();
        if (this.searchBox != null) {
            this.searchBox.setFocused(true);
            this.searchBox.moveCursorToEnd(false);
            this.setFocused(this.searchBox);
        }
    }

    /**
     * Ceiling division turns the filtered count into rows: 23 Sky settings in 2 columns give (23 +
     * 1) / 2 = 12 rows, and with 10 visible rows scrollRow is clamped to 0..2. At scrollRow 2,
     * items 4 through 22 are built and placed left to right, then top to bottom. Clamping here
     * also corrects scrollRow after a resize or after the filter shrinks the list.
     */
    private void addVisibleSettings() {
        final List<Setting> filtered = this.filteredSettings();
        this.totalRows = (filtered.size() + this.columns - 1) / this.columns;
        this.scrollRow = Mth.clamp(this.scrollRow, 0, Math.max(0, this.totalRows - this.visibleRows));
        final int firstIndex = this.scrollRow * this.columns;
        final int lastIndex = Math.min(filtered.size(), firstIndex + this.visibleRows * this.columns);
        // Splits the width among the columns after the gaps between them: (739 - 7) / 2 = 366
        // pixels per card.
        final int cardWidth = (this.contentWidth - (this.columns - 1) * GAP) / this.columns;

        for (int index = firstIndex; index < lastIndex; index++) {
            final int visibleIndex = index - firstIndex;
            final int column = visibleIndex % this.columns;
            final int row = visibleIndex / this.columns;
            final int x = this.contentX + column * (cardWidth + GAP);
            final int y = this.contentY + row * (CARD_HEIGHT + GAP);
            // Each Setting creates a fresh widget bound to its ConfigValue, so every rebuild shows
            // the current stored value.
            this.addRenderableWidget(filtered.get(index).widget(x, y, cardWidth, CARD_HEIGHT));
        }
    }

    /**
     * Returns matches in the order of the settings list. The query is trimmed and lower-cased with
     * Locale.ROOT, so matching does not depend on the system locale. extractRenderState also calls
     * this on every frame to show the match count.
     */
    private List<Setting> filteredSettings() {
        final String needle = this.searchText.trim().toLowerCase(Locale.ROOT);
        return this.settings.stream()
                .filter(setting -> {
                    // A blank query falls back to browsing: only the selected category is shown.
                    if (needle.isEmpty()) {
                        return setting.category == this.category;
                    }
                    // A non-blank query searches all categories and matches the translated label,
                    // the raw key, or the translated category name, so a query matching a
                    // category's name lists all of its cards.
                    return setting.label().getString().toLowerCase(Locale.ROOT).contains(needle)
                            || setting.key.toLowerCase(Locale.ROOT).contains(needle)
                            || setting.category.label().getString().toLowerCase(Locale.ROOT).contains(needle);
                })
                .toList();
    }

    /**
     * Clearing the query is needed because a non-blank query ignores the selected category
     * entirely.
     */
    private void selectCategory(final Category selected) {
        this.category = selected;
        this.searchText = "";
        this.scrollRow = 0;
        this.rebuildWidgets();
    }

    /**
     * Only wheel events inside the content area scroll the cards; elsewhere the default handling
     * applies. Each event moves exactly one row whatever its magnitude (a positive vertical value
     * moves up). Widgets are rebuilt only when the row actually changes, but the event is still
     * consumed at either end of the list.
     */
    @Override
    public boolean mouseScrolled(final double mouseX, final double mouseY, final double horizontal, final double vertical) {
        if (mouseX < this.contentX || mouseX > this.contentX + this.contentWidth
                || mouseY < this.contentY || mouseY > this.contentY + this.contentHeight) {
            return super.mouseScrolled(mouseX, mouseY, horizontal, vertical);
        }
        final int previous = this.scrollRow;
        this.scrollRow = Mth.clamp(this.scrollRow - (int) Math.signum(vertical), 0, Math.max(0, this.totalRows - this.visibleRows));
        if (previous != this.scrollRow) {
            this.rebuildWidgets();
        }
        return true;
    }

    /**
     * Darkens and tints the default background with a vertical gradient so the panel stands out
     * from the world behind it.
     */
    @Override
    public void extractBackground(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        graphics.fillGradient(0, 0, this.width, this.height, 0xB9072028, 0xDD06171C);
    }

    /**
     * Draws the panel chrome in layers: an offset translucent shadow, the gradient body, the
     * outline with a top highlight line, then the sidebar divider and sidebar tint.
     */
    @Override
    public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
        graphics.fill(this.panelX + 4, this.panelY + 5, this.panelX + this.panelWidth + 5, this.panelY + this.panelHeight + 6, 0x7A00080B);
        graphics.fillGradient(this.panelX, this.panelY, this.panelX + this.panelWidth, this.panelY + this.panelHeight, 0xE61B3B43, 0xE40A2026);
        graphics.outline(this.panelX, this.panelY, this.panelWidth, this.panelHeight, 0xB5B9FFFF);
        graphics.horizontalLine(this.panelX + 1, this.panelX + this.panelWidth - 2, this.panelY + 1, 0xA8FFFFFF);
        graphics.fill(this.panelX + this.sidebarWidth, this.panelY + 1, this.panelX + this.sidebarWidth + 1, this.panelY + this.panelHeight - 1, 0x8455E8E0);
        graphics.fillGradient(this.panelX + 1, this.panelY + 1, this.panelX + this.sidebarWidth, this.panelY + this.panelHeight - 1, 0x532F6970, 0x26122A30);

        // The two-tone wordmark uses literal text rather than translations, so it is the same in
        // every language.
        graphics.text(this.font, Component.literal("LUMA").withColor(WHITE), this.panelX + 13, this.panelY + 13, WHITE, true);
        graphics.text(this.font, Component.literal("LIGHT").withColor(CYAN), this.panelX + 43, this.panelY + 13, CYAN, true);
        graphics.text(this.font, tr("live"), this.panelX + 13, this.panelY + 30, MUTED, false);

        glass(graphics, this.contentX, this.panelY + 20, this.contentWidth, 34, false);
        graphics.text(this.font, Component.literal("⌕"), this.contentX + 9, this.panelY + 32, CYAN, false);
        // The heading names the category while browsing and switches to the search-results text
        // while a query is active.
        final Component heading = this.searchText.isBlank() ? this.category.label() : tr("search.results");
        final String count = Integer.toString(this.filteredSettings().size());
        // The heading is truncated so it leaves the width of the count plus 12 pixels free for the
        // right-aligned count. The count covers every match, not only the cards currently on
        // screen.
        graphics.text(this.font, fit(this.font, heading, this.contentWidth - this.font.width(count) - 12), this.contentX, this.panelY + 58, WHITE, true);
        graphics.text(this.font, count, this.contentX + this.contentWidth - this.font.width(count), this.panelY + 58, MUTED, false);

        // The scrollbar appears only when rows overflow. With a 454-pixel rail and 10 of 12 rows
        // visible, the thumb is 454 * 10 / 12 = 378 tall (at least 18), and at scrollRow 2 it sits
        // (454 - 378) * 2 / 2 = 76 below the top, flush with the rail's bottom.
        if (this.totalRows > this.visibleRows) {
            final int railX = this.contentX + this.contentWidth + 5;
            final int railHeight = this.contentHeight;
            graphics.fill(railX, this.contentY, railX + 2, this.contentY + railHeight, 0x4AFFFFFF);
            final int thumbHeight = Math.max(18, railHeight * this.visibleRows / this.totalRows);
            final int thumbY = this.contentY + (railHeight - thumbHeight) * this.scrollRow / Math.max(1, this.totalRows - this.visibleRows);
            graphics.fill(railX - 1, thumbY, railX + 3, thumbY + thumbHeight, CYAN);
        }
        // The reset hint shares the bottom row with the action buttons, so it is drawn only when
        // the content area is wide enough to leave room to their left.
        if (this.contentWidth > 500) {
            graphics.text(this.font, tr("hint.reset"), this.contentX, this.panelY + this.panelHeight - 27, MUTED, false);
        }
        // The superclass draws the widgets last, so the cards and buttons appear above the panel
        // drawn here.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Writes the values out before handing control back to the screen that opened this one.
     */
    @Override
    public void onClose() {
        this.saveAll();
        this.minecraft.gui.setScreen(this.lastScreen);
    }

    /**
     * Saves again when the screen is removed by any other route, so edits persist even when this
     * screen is replaced without onClose.
     */
    @Override
    public void removed() {
        this.saveAll();
        super.removed();
    }

    /**
     * The game keeps running while the screen is open, so changes can be seen in the world as
     * sliders move.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Restores defaults for all three config groups and records CUSTOM as the active profile;
     * CUSTOM has no card, so no preset card remains highlighted. It then saves and rebuilds so
     * every card shows the restored value.
     */
    private void resetAll() {
        RimLightConfig.reset();
        AtmosphereConfig.reset();
        CartoonEffectsConfig.reset();
        this.activePreset = Preset.CUSTOM;
        CartoonEffectsConfig.ACTIVE_PROFILE.set(this.activePreset.ordinal());
        this.saveAll();
        this.rebuildWidgets();
    }

    /**
     * Resets only the selected category, even while a query shows cards from other categories.
     * Preset cards in General have no value, and their resetValue does nothing.
     */
    private void resetCategory() {
        this.settings.stream()
                .filter(setting -> setting.category == this.category)
                .forEach(Setting::resetValue);
        this.activePreset = Preset.CUSTOM;
        CartoonEffectsConfig.ACTIVE_PROFILE.set(this.activePreset.ordinal());
        this.saveAll();
        this.rebuildWidgets();
    }

    /**
     * The single persistence point: it writes the three config groups, then calls clear on
     * ColoredLightManager, OutlineVisibility, AtmosphereEngine and CartoonWorldRenderer and clears
     * the BlockTextureLightColor cache. Individual widget edits don't call it, so they are written
     * only on close, reset or preset.
     */
    private void saveAll() {
        RimLightConfig.save();
        AtmosphereConfig.save();
        CartoonEffectsConfig.save();
        ColoredLightManager.clear();
        BlockTextureLightColor.clearCache();
        OutlineVisibility.clear();
        AtmosphereEngine.clear();
        CartoonWorldRenderer.clear();
    }

    /**
     * Registration order sets card order. Keys become translation keys as "option.<key>", except
     * for text and preset entries, which use the key as is. The min and max bound the slider only:
     * a stored value outside them puts the handle at an end but is displayed as stored. Decimals
     * affect only the displayed text.
     */
    private void createSettings() {
        // The preset cards are registered first, so they head the General category.
        this.preset("preset.performance", Preset.PERFORMANCE);
        this.preset("preset.balanced", Preset.BALANCED);
        this.preset("preset.vivid", Preset.VIVID);

        this.bool(Category.GENERAL, "atmosphere.enabled", AtmosphereConfig.ENABLED);
        this.bool(Category.GENERAL, "cartoon.enabled", CartoonEffectsConfig.ENABLED);
        this.bool(Category.GENERAL, "atmosphere.auto_biomes", AtmosphereConfig.AUTOMATIC_BIOME_PROFILES);
        this.number(Category.GENERAL, "atmosphere.transition", AtmosphereConfig.TRANSITION_SPEED, 0.05, 10.0, 2);
        this.integer(Category.GENERAL, "atmosphere.blend_radius", AtmosphereConfig.BIOME_BLEND_RADIUS, 0, 96);
        this.bool(Category.GENERAL, "reaction.enabled", AtmosphereConfig.ENVIRONMENT_REACTION_ENABLED);
        this.number(Category.GENERAL, "reaction.strength", AtmosphereConfig.ENVIRONMENT_REACTION_STRENGTH, 0.0, 1.5, 2);

        this.bool(Category.LIGHTING, "light.enabled", RimLightConfig.COLORED_LIGHT_ENABLED);
        this.bool(Category.LIGHTING, "light.auto_detect", RimLightConfig.AUTO_DETECT_MODDED_LIGHTS);
        this.bool(Category.LIGHTING, "light.held", RimLightConfig.DYNAMIC_HELD_LIGHTS);
        this.bool(Category.LIGHTING, "light.burning_entities", RimLightConfig.BURNING_ENTITY_LIGHTS);
        this.integer(Category.LIGHTING, "light.max_lights", RimLightConfig.COLORED_LIGHT_MAX_LIGHTS, 1, 64);
        this.integer(Category.LIGHTING, "light.gpu_cap", RimLightConfig.COLORED_LIGHT_GPU_CAP, 1, 64);
        this.integer(Category.LIGHTING, "light.scan_radius", RimLightConfig.COLORED_LIGHT_SCAN_RADIUS, 8, 192);
        this.integer(Category.LIGHTING, "light.rescan_ticks", RimLightConfig.COLORED_LIGHT_RESCAN_TICKS, 1, 200);
        this.integer(Category.LIGHTING, "light.scan_budget", RimLightConfig.COLORED_LIGHT_CHUNK_SCAN_BUDGET, 1, 16);
        this.integer(Category.LIGHTING, "light.cluster_size", RimLightConfig.COLORED_LIGHT_CLUSTER_SIZE, 1, 16);
        this.number(Category.LIGHTING, "light.radius_level", RimLightConfig.COLORED_LIGHT_RADIUS_PER_LEVEL, 0.2, 3.0, 2);
        this.number(Category.LIGHTING, "light.strength", RimLightConfig.COLORED_LIGHT_STRENGTH, 0.0, 4.0, 2);
        this.number(Category.LIGHTING, "light.ambient", RimLightConfig.COLORED_LIGHT_MIN_BRIGHTNESS, 0.0, 1.0, 3);
        this.number(Category.LIGHTING, "light.ambient_cap", RimLightConfig.COLORED_LIGHT_AMBIENT_CAP, 0.0, 1.0, 3);
        this.bool(Category.LIGHTING, "light.world_occlusion", RimLightConfig.COLORED_LIGHT_WORLD_OCCLUSION);
        this.number(Category.LIGHTING, "light.occlusion_speed", RimLightConfig.COLORED_LIGHT_OCCLUSION_FADE_SPEED, 0.5, 30.0, 1);
        // The only text entry edits a list of strings as one semicolon-separated line.
        this.text(Category.LIGHTING, "light.overrides", RimLightConfig.COLORED_LIGHT_OVERRIDES);

        this.bool(Category.OUTLINES, "rim.enabled", RimLightConfig.ENABLED);
        this.number(Category.OUTLINES, "rim.thickness", RimLightConfig.THICKNESS, 1.0, 12.0, 1);
        this.number(Category.OUTLINES, "rim.strength", RimLightConfig.STRENGTH, 0.0, 5.0, 2);
        this.number(Category.OUTLINES, "rim.depth_threshold", RimLightConfig.DEPTH_THRESHOLD, 0.01, 2.0, 2);
        this.number(Category.OUTLINES, "rim.max_distance", RimLightConfig.MAX_DISTANCE, 1.0, 1024.0, 0);
        this.number(Category.OUTLINES, "rim.scene_color", RimLightConfig.SCENE_COLOR_INFLUENCE, 0.0, 1.0, 2);
        this.number(Category.OUTLINES, "rim.red", RimLightConfig.COLOR_RED, 0.0, 2.0, 2);
        this.number(Category.OUTLINES, "rim.green", RimLightConfig.COLOR_GREEN, 0.0, 2.0, 2);
        this.number(Category.OUTLINES, "rim.blue", RimLightConfig.COLOR_BLUE, 0.0, 2.0, 2);
        this.bool(Category.OUTLINES, "bloom.enabled", RimLightConfig.BLOOM_ENABLED);
        this.number(Category.OUTLINES, "bloom.threshold", RimLightConfig.BLOOM_THRESHOLD, 0.0, 1.0, 2);
        this.number(Category.OUTLINES, "bloom.strength", RimLightConfig.BLOOM_STRENGTH, 0.0, 4.0, 2);
        this.number(Category.OUTLINES, "bloom.radius", RimLightConfig.BLOOM_RADIUS, 0.5, 4.0, 2);
        this.bool(Category.OUTLINES, "block_shading", RimLightConfig.BLOCK_SHADING_ENABLED);

        this.bool(Category.SKY, "fog.enabled", AtmosphereConfig.FOG_ENABLED);
        this.number(Category.SKY, "fog.color", AtmosphereConfig.FOG_COLOR_STRENGTH, 0.0, 1.0, 2);
        this.number(Category.SKY, "fog.density", AtmosphereConfig.FOG_DENSITY, 0.25, 3.0, 2);
        this.bool(Category.SKY, "sky.enabled", AtmosphereConfig.SKY_ENABLED);
        this.number(Category.SKY, "sky.strength", AtmosphereConfig.SKY_COLOR_STRENGTH, 0.0, 1.0, 2);
        this.bool(Category.SKY, "exposure.enabled", AtmosphereConfig.AUTO_EXPOSURE_ENABLED);
        this.number(Category.SKY, "exposure.strength", AtmosphereConfig.AUTO_EXPOSURE_STRENGTH, 0.0, 1.0, 2);
        this.bool(Category.SKY, "god_rays.enabled", AtmosphereConfig.GOD_RAYS_ENABLED);
        this.number(Category.SKY, "god_rays.strength", AtmosphereConfig.GOD_RAYS_STRENGTH, 0.0, 1.5, 2);
        this.bool(Category.SKY, "celestial.enabled", AtmosphereConfig.CELESTIAL_LIGHTING_ENABLED);
        this.number(Category.SKY, "celestial.sun_strength", AtmosphereConfig.SUNLIGHT_STRENGTH, 0.0, 1.0, 2);
        this.number(Category.SKY, "celestial.sun_red", AtmosphereConfig.SUNLIGHT_RED, 0.0, 1.0, 2);
        this.number(Category.SKY, "celestial.sun_green", AtmosphereConfig.SUNLIGHT_GREEN, 0.0, 1.0, 2);
        this.number(Category.SKY, "celestial.sun_blue", AtmosphereConfig.SUNLIGHT_BLUE, 0.0, 1.0, 2);
        this.number(Category.SKY, "celestial.moon_strength", AtmosphereConfig.MOONLIGHT_STRENGTH, 0.0, 1.0, 2);
        this.number(Category.SKY, "celestial.moon_red", AtmosphereConfig.MOONLIGHT_RED, 0.0, 1.0, 2);
        this.number(Category.SKY, "celestial.moon_green", AtmosphereConfig.MOONLIGHT_GREEN, 0.0, 1.0, 2);
        this.number(Category.SKY, "celestial.moon_blue", AtmosphereConfig.MOONLIGHT_BLUE, 0.0, 1.0, 2);
        this.bool(Category.SKY, "twilight.enabled", AtmosphereConfig.TWILIGHT_ENABLED);
        this.number(Category.SKY, "twilight.strength", AtmosphereConfig.TWILIGHT_STRENGTH, 0.0, 1.5, 2);
        this.bool(Category.SKY, "horizon.enabled", AtmosphereConfig.HORIZON_HAZE_ENABLED);
        this.number(Category.SKY, "horizon.strength", AtmosphereConfig.HORIZON_HAZE_STRENGTH, 0.0, 1.0, 2);
        this.number(Category.SKY, "horizon.radius", AtmosphereConfig.HORIZON_HAZE_RADIUS, 48.0, 512.0, 0);

        this.bool(Category.WEATHER, "clouds.enabled", AtmosphereConfig.CLOUDS_ENABLED);
        this.number(Category.WEATHER, "clouds.tint", AtmosphereConfig.CLOUD_TINT_STRENGTH, 0.0, 1.0, 2);
        this.number(Category.WEATHER, "clouds.night", AtmosphereConfig.CLOUD_NIGHT_DARKENING, 0.0, 0.9, 2);
        this.bool(Category.WEATHER, "clouds.story", AtmosphereConfig.CUSTOM_CLOUDS_ENABLED);
        this.number(Category.WEATHER, "clouds.story_opacity", AtmosphereConfig.CUSTOM_CLOUD_OPACITY, 0.0, 0.65, 2);
        this.number(Category.WEATHER, "clouds.story_speed", AtmosphereConfig.CUSTOM_CLOUD_SPEED, 0.0, 5.0, 2);
        this.number(Category.WEATHER, "clouds.distance", AtmosphereConfig.CUSTOM_CLOUD_DISTANCE, 96.0, 1024.0, 0);
        this.number(Category.WEATHER, "clouds.detail_distance", AtmosphereConfig.CUSTOM_CLOUD_DETAIL_DISTANCE, 48.0, 512.0, 0);
        this.bool(Category.WEATHER, "clouds.second", AtmosphereConfig.SECOND_CLOUD_LAYER);
        this.bool(Category.WEATHER, "clouds.shadows", AtmosphereConfig.CLOUD_SHADOWS_ENABLED);
        this.number(Category.WEATHER, "clouds.shadow_strength", AtmosphereConfig.CLOUD_SHADOW_STRENGTH, 0.0, 0.6, 2);
        this.bool(Category.WEATHER, "wind.enabled", AtmosphereConfig.WIND_ENABLED);
        this.integer(Category.WEATHER, "wind.count", AtmosphereConfig.WIND_STREAK_COUNT, 0, 80);
        this.number(Category.WEATHER, "wind.strength", AtmosphereConfig.WIND_STRENGTH, 0.0, 4.0, 2);
        this.number(Category.WEATHER, "wind.alpha", AtmosphereConfig.WIND_STREAK_ALPHA, 0.0, 0.8, 2);
        this.bool(Category.WEATHER, "water_fx.enabled", AtmosphereConfig.WATER_EFFECTS_ENABLED);
        this.number(Category.WEATHER, "water_fx.strength", AtmosphereConfig.WATER_EFFECTS_STRENGTH, 0.0, 1.5, 2);
        this.bool(Category.WEATHER, "weather_fx.enabled", AtmosphereConfig.WEATHER_EFFECTS_ENABLED);
        this.number(Category.WEATHER, "weather_fx.strength", AtmosphereConfig.WEATHER_EFFECTS_STRENGTH, 0.0, 1.5, 2);

        this.bool(Category.BIOMES, "pixels.enabled", AtmosphereConfig.PIXEL_PARTICLES_ENABLED);
        this.number(Category.BIOMES, "pixels.density", AtmosphereConfig.PIXEL_PARTICLE_DENSITY, 0.0, 2.0, 2);
        this.number(Category.BIOMES, "pixels.opacity", AtmosphereConfig.PIXEL_PARTICLE_OPACITY, 0.0, 2.0, 2);
        this.number(Category.BIOMES, "pixels.size", AtmosphereConfig.PIXEL_PARTICLE_SIZE, 0.5, 2.0, 2);
        this.number(Category.BIOMES, "pixels.distance", AtmosphereConfig.PIXEL_PARTICLE_DISTANCE, 8.0, 48.0, 0);
        this.integer(Category.BIOMES, "pixels.limit", AtmosphereConfig.PIXEL_PARTICLE_LIMIT, 8, 256);
        this.bool(Category.BIOMES, "pixels.hot", AtmosphereConfig.PIXEL_HOT_BIOMES);
        this.bool(Category.BIOMES, "pixels.forest", AtmosphereConfig.PIXEL_FOREST_BIOMES);
        this.bool(Category.BIOMES, "pixels.cold", AtmosphereConfig.PIXEL_COLD_BIOMES);
        this.bool(Category.BIOMES, "pixels.water", AtmosphereConfig.PIXEL_WATER_BIOMES);
        this.bool(Category.BIOMES, "pixels.caves", AtmosphereConfig.PIXEL_CAVE_BIOMES);
        this.bool(Category.BIOMES, "pixels.nether", AtmosphereConfig.PIXEL_NETHER);
        this.bool(Category.BIOMES, "pixels.end", AtmosphereConfig.PIXEL_END);
        this.bool(Category.BIOMES, "pixels.leaves", AtmosphereConfig.FALLING_LEAVES_ENABLED);
        this.bool(Category.BIOMES, "pixels.ripples", AtmosphereConfig.SURFACE_RIPPLES_ENABLED);
        this.bool(Category.BIOMES, "haze.enabled", AtmosphereConfig.AIR_HAZE_ENABLED);
        this.integer(Category.BIOMES, "haze.count", AtmosphereConfig.AIR_HAZE_COUNT, 0, 96);
        this.number(Category.BIOMES, "haze.alpha", AtmosphereConfig.AIR_HAZE_ALPHA, 0.0, 0.35, 3);
        this.number(Category.BIOMES, "haze.size", AtmosphereConfig.AIR_HAZE_SIZE, 1.0, 24.0, 1);

        this.bool(Category.CARTOON, "cartoon.posterization", CartoonEffectsConfig.POSTERIZATION);
        this.integer(Category.CARTOON, "cartoon.levels", CartoonEffectsConfig.POSTERIZATION_LEVELS, 3, 24);
        this.number(Category.CARTOON, "cartoon.poster_strength", CartoonEffectsConfig.POSTERIZATION_STRENGTH, 0.0, 1.0, 2);
        this.bool(Category.CARTOON, "cartoon.sky_outline", CartoonEffectsConfig.SKY_OUTLINES);
        this.bool(Category.CARTOON, "cartoon.water", CartoonEffectsConfig.WATER_RIMS);
        this.bool(Category.CARTOON, "cartoon.leaves", CartoonEffectsConfig.LEAF_RIMS);
        this.number(Category.CARTOON, "cartoon.green_saturation", CartoonEffectsConfig.GREEN_SATURATION, 0.0, 0.6, 2);
        this.bool(Category.CARTOON, "cartoon.chroma", CartoonEffectsConfig.CHROMATIC_EDGES);
        this.bool(Category.CARTOON, "cartoon.night_emissive", CartoonEffectsConfig.NIGHT_EMISSIVE);
        this.bool(Category.CARTOON, "cartoon.weather", CartoonEffectsConfig.WEATHER_PALETTE);
        this.number(Category.CARTOON, "cartoon.saturation", CartoonEffectsConfig.GLOBAL_SATURATION, 0.0, 2.0, 2);
        this.number(Category.CARTOON, "cartoon.vibrance", CartoonEffectsConfig.GLOBAL_VIBRANCE, 0.0, 1.0, 2);
        this.number(Category.CARTOON, "cartoon.temperature", CartoonEffectsConfig.COLOR_TEMPERATURE, -1.0, 1.0, 2);
        this.number(Category.CARTOON, "cartoon.brightness", CartoonEffectsConfig.SCENE_BRIGHTNESS, 0.5, 1.5, 2);
        this.number(Category.CARTOON, "cartoon.shadow_lift", CartoonEffectsConfig.SHADOW_LIFT, 0.0, 0.3, 3);
        this.bool(Category.CARTOON, "items.rainbow", CartoonEffectsConfig.RAINBOW_GLINT);

        this.bool(Category.WORLD, "world.trails", CartoonEffectsConfig.PROJECTILE_TRAILS);
        this.bool(Category.WORLD, "world.sparks", CartoonEffectsConfig.LIGHT_SPARKS);
        this.bool(Category.WORLD, "world.ores", CartoonEffectsConfig.ORE_OUTLINES);
        this.number(Category.WORLD, "world.ore_thickness", CartoonEffectsConfig.ORE_OUTLINE_THICKNESS, 1.0, 10.0, 1);
        this.number(Category.WORLD, "world.ore_opacity", CartoonEffectsConfig.ORE_OUTLINE_OPACITY, 0.1, 1.0, 2);
        this.number(Category.WORLD, "world.ore_brightness", CartoonEffectsConfig.ORE_OUTLINE_BRIGHTNESS, 0.0, 1.0, 2);
        this.integer(Category.WORLD, "world.ore_distance", CartoonEffectsConfig.ORE_OUTLINE_DISTANCE, 4, 24);
        this.integer(Category.WORLD, "world.ore_limit", CartoonEffectsConfig.ORE_OUTLINE_MAX_COUNT, 32, 512);
        this.number(Category.WORLD, "world.ore_pulse", CartoonEffectsConfig.ORE_OUTLINE_PULSE, 0.0, 0.5, 2);
        this.bool(Category.WORLD, "world.ore_occlusion", CartoonEffectsConfig.ORE_OUTLINE_OCCLUSION);
        this.bool(Category.WORLD, "world.ore_spectator", CartoonEffectsConfig.ORE_SPECTATOR_XRAY);
        this.bool(Category.WORLD, "world.plants", CartoonEffectsConfig.NIGHT_PLANT_GLOW);
        this.bool(Category.WORLD, "items.rarity", CartoonEffectsConfig.RARITY_OUTLINES);
        this.bool(Category.WORLD, "items.squash", CartoonEffectsConfig.ITEM_SQUASH);
        this.bool(Category.WORLD, "entities.damage", CartoonEffectsConfig.DAMAGE_FLASH);
    }

    /**
     * Each value helper passes markCustom as the change callback, so any manual edit moves the
     * active profile to CUSTOM.
     */
    private void bool(final Category category, final String key, final ConfigValue<Boolean> value) {
        this.settings.add(new BooleanSetting(category, key, value, this::markCustom));
    }

    private void number(final Category category, final String key, final ConfigValue<Double> value, final double min, final double max, final int decimals) {
        this.settings.add(new NumberSetting(category, key, value, min, max, decimals, this::markCustom));
    }

    private void integer(final Category category, final String key, final ConfigValue<Integer> value, final int min, final int max) {
        this.settings.add(new IntegerSetting(category, key, value, min, max, this::markCustom));
    }

    private void text(final Category category, final String key, final ConfigValue<List<String>> value) {
        this.settings.add(new TextSetting(category, key, value, this::markCustom));
    }

    /**
     * The selected supplier compares against activePreset each time the card is drawn, so the
     * highlight follows the current profile without needing a rebuild.
     */
    private void preset(final String key, final Preset preset) {
        this.settings.add(new ActionSetting(Category.GENERAL, key, () -> this.applyPreset(preset), () -> this.activePreset == preset));
    }

    /**
     * Changes only the in-memory profile value; it is written to disk the next time saveAll runs.
     */
    private void markCustom() {
        this.activePreset = Preset.CUSTOM;
        CartoonEffectsConfig.ACTIVE_PROFILE.set(this.activePreset.ordinal());
    }

    /**
     * Every preset starts from the defaults of all three groups and then overrides selected
     * values. BALANCED and CUSTOM reach the empty default branch, so BALANCED equals the plain
     * defaults. It saves immediately and rebuilds so sliders and toggles show the new values.
     */
    private void applyPreset(final Preset preset) {
        RimLightConfig.reset();
        AtmosphereConfig.reset();
        CartoonEffectsConfig.reset();
        switch (preset) {
            case PERFORMANCE -> {
                RimLightConfig.THICKNESS.set(2.0);
                RimLightConfig.STRENGTH.set(0.52);
                RimLightConfig.MAX_DISTANCE.set(64.0);
                RimLightConfig.COLORED_LIGHT_MAX_LIGHTS.set(8);
                RimLightConfig.COLORED_LIGHT_GPU_CAP.set(8);
                RimLightConfig.COLORED_LIGHT_SCAN_RADIUS.set(32);
                RimLightConfig.COLORED_LIGHT_RESCAN_TICKS.set(10);
                RimLightConfig.COLORED_LIGHT_CHUNK_SCAN_BUDGET.set(1);
                RimLightConfig.COLORED_LIGHT_CLUSTER_SIZE.set(6);
                RimLightConfig.COLORED_LIGHT_STRENGTH.set(0.38);
                RimLightConfig.BLOOM_ENABLED.set(false);
                AtmosphereConfig.BIOME_BLEND_RADIUS.set(8);
                AtmosphereConfig.AUTO_EXPOSURE_STRENGTH.set(0.52);
                AtmosphereConfig.GOD_RAYS_ENABLED.set(false);
                AtmosphereConfig.HORIZON_HAZE_ENABLED.set(false);
                AtmosphereConfig.AIR_HAZE_ENABLED.set(false);
                AtmosphereConfig.AIR_HAZE_COUNT.set(0);
                AtmosphereConfig.CUSTOM_CLOUD_DISTANCE.set(288.0);
                AtmosphereConfig.CUSTOM_CLOUD_DETAIL_DISTANCE.set(80.0);
                AtmosphereConfig.SECOND_CLOUD_LAYER.set(false);
                AtmosphereConfig.CLOUD_SHADOWS_ENABLED.set(false);
                AtmosphereConfig.WIND_STREAK_COUNT.set(6);
                AtmosphereConfig.PIXEL_PARTICLE_DENSITY.set(0.42);
                AtmosphereConfig.PIXEL_PARTICLE_OPACITY.set(0.78);
                AtmosphereConfig.PIXEL_PARTICLE_DISTANCE.set(18.0);
                AtmosphereConfig.PIXEL_PARTICLE_LIMIT.set(40);
                AtmosphereConfig.FALLING_LEAVES_ENABLED.set(false);
                AtmosphereConfig.ENVIRONMENT_REACTION_STRENGTH.set(0.55);
                CartoonEffectsConfig.POSTERIZATION_LEVELS.set(10);
                CartoonEffectsConfig.POSTERIZATION_STRENGTH.set(0.12);
                CartoonEffectsConfig.SKY_OUTLINES.set(false);
                CartoonEffectsConfig.LEAF_RIMS.set(false);
                CartoonEffectsConfig.CHROMATIC_EDGES.set(false);
                CartoonEffectsConfig.NIGHT_EMISSIVE.set(false);
                CartoonEffectsConfig.GLOBAL_SATURATION.set(1.08);
                CartoonEffectsConfig.GLOBAL_VIBRANCE.set(0.10);
                CartoonEffectsConfig.ORE_OUTLINE_THICKNESS.set(3.0);
                CartoonEffectsConfig.ORE_OUTLINE_DISTANCE.set(10);
                CartoonEffectsConfig.ORE_OUTLINE_MAX_COUNT.set(96);
                CartoonEffectsConfig.ORE_OUTLINE_PULSE.set(0.08);
                CartoonEffectsConfig.LIGHT_SPARKS.set(false);
            }
            case VIVID -> {
                RimLightConfig.THICKNESS.set(4.0);
                RimLightConfig.STRENGTH.set(0.82);
                RimLightConfig.MAX_DISTANCE.set(144.0);
                RimLightConfig.COLORED_LIGHT_MAX_LIGHTS.set(24);
                RimLightConfig.COLORED_LIGHT_GPU_CAP.set(24);
                RimLightConfig.COLORED_LIGHT_SCAN_RADIUS.set(80);
                RimLightConfig.COLORED_LIGHT_RESCAN_TICKS.set(4);
                RimLightConfig.COLORED_LIGHT_CHUNK_SCAN_BUDGET.set(3);
                RimLightConfig.COLORED_LIGHT_STRENGTH.set(0.52);
                RimLightConfig.BLOOM_STRENGTH.set(1.35);
                RimLightConfig.BLOOM_RADIUS.set(1.85);
                AtmosphereConfig.BIOME_BLEND_RADIUS.set(32);
                AtmosphereConfig.SKY_COLOR_STRENGTH.set(1.00);
                AtmosphereConfig.GOD_RAYS_STRENGTH.set(0.68);
                AtmosphereConfig.HORIZON_HAZE_STRENGTH.set(0.26);
                AtmosphereConfig.CUSTOM_CLOUD_OPACITY.set(0.46);
                AtmosphereConfig.CUSTOM_CLOUD_DISTANCE.set(832.0);
                AtmosphereConfig.CUSTOM_CLOUD_DETAIL_DISTANCE.set(352.0);
                AtmosphereConfig.CLOUD_SHADOW_STRENGTH.set(0.30);
                AtmosphereConfig.WIND_STREAK_COUNT.set(26);
                AtmosphereConfig.PIXEL_PARTICLE_DENSITY.set(1.35);
                AtmosphereConfig.PIXEL_PARTICLE_OPACITY.set(1.18);
                AtmosphereConfig.PIXEL_PARTICLE_SIZE.set(1.12);
                AtmosphereConfig.PIXEL_PARTICLE_DISTANCE.set(36.0);
                AtmosphereConfig.PIXEL_PARTICLE_LIMIT.set(168);
                AtmosphereConfig.TWILIGHT_STRENGTH.set(0.92);
                AtmosphereConfig.WEATHER_EFFECTS_STRENGTH.set(0.98);
                CartoonEffectsConfig.POSTERIZATION_LEVELS.set(7);
                CartoonEffectsConfig.POSTERIZATION_STRENGTH.set(0.24);
                CartoonEffectsConfig.GREEN_SATURATION.set(0.38);
                CartoonEffectsConfig.GLOBAL_SATURATION.set(1.34);
                CartoonEffectsConfig.GLOBAL_VIBRANCE.set(0.42);
                CartoonEffectsConfig.COLOR_TEMPERATURE.set(0.08);
                CartoonEffectsConfig.SCENE_BRIGHTNESS.set(1.03);
                CartoonEffectsConfig.SHADOW_LIFT.set(0.035);
                CartoonEffectsConfig.ORE_OUTLINE_THICKNESS.set(5.0);
                CartoonEffectsConfig.ORE_OUTLINE_OPACITY.set(1.0);
                CartoonEffectsConfig.ORE_OUTLINE_BRIGHTNESS.set(0.58);
                CartoonEffectsConfig.ORE_OUTLINE_DISTANCE.set(18);
                CartoonEffectsConfig.ORE_OUTLINE_MAX_COUNT.set(288);
                CartoonEffectsConfig.ORE_OUTLINE_PULSE.set(0.24);
            }
            default -> {
            }
        }
        // The enum ordinal is what gets stored, so reordering Preset constants changes what a
        // saved profile number means.
        this.activePreset = preset;
        CartoonEffectsConfig.ACTIVE_PROFILE.set(this.activePreset.ordinal());
        this.saveAll();
        this.rebuildWidgets();
    }

    /**
     * Shared card background: a vertical gradient, an outline and a top highlight line, each drawn
     * brighter when hovered is true.
     */
    private static void glass(final GuiGraphicsExtractor graphics, final int x, final int y, final int width, final int height, final boolean hovered) {
        graphics.fillGradient(x, y, x + width, y + height, hovered ? GLASS_HOVER : GLASS, hovered ? 0xB91B4148 : 0xA50D282F);
        graphics.outline(x, y, width, height, hovered ? 0xD8BFFFFF : 0x7498EDEA);
        graphics.horizontalLine(x + 1, x + width - 2, y + 1, hovered ? 0xAFFFFFFF : 0x66FFFFFF);
    }

    /**
     * Returns the text unchanged when it fits. Otherwise it drops characters from the end until
     * the rest plus "…" fits, strips trailing whitespace so no gap sits before the ellipsis, and
     * returns only "…" when nothing fits. Widths come from the font, so the cut point depends on
     * glyph widths, not on character counts.
     */
    private static String fit(final Font font, final Component text, final int maximumWidth) {
        final String value = text.getString();
        if (font.width(value) <= maximumWidth) {
            return value;
        }
        final String suffix = "…";
        if (maximumWidth <= font.width(suffix)) {
            return suffix;
        }
        int end = value.length();
        final int suffixWidth = font.width(suffix);
        while (end > 0 && font.width(value.substring(0, end)) + suffixWidth > maximumWidth) {
            end--;
        }
        return end <= 0 ? suffix : value.substring(0, end).stripTrailing() + suffix;
    }

    /**
     * The tooltip repeats the full label, which may be truncated on the card, and adds the reset
     * hint on a second line.
     */
    private static Tooltip settingTooltip(final Component label) {
        return Tooltip.create(Component.empty().append(label).append("\n").append(tr("hint.reset")));
    }

    /**
     * Every piece of screen text goes through ConfigTranslations.text with a bare key; callers add
     * their own prefixes.
     */
    private static Component tr(final String key) {
        return ConfigTranslations.text(key);
    }

    /**
     * Enum order sets the tab order in the sidebar; each key forms the translation key
     * "category.<key>".
     */
    private enum Category {
        GENERAL("general"),
        LIGHTING("lighting"),
        OUTLINES("outlines"),
        SKY("sky"),
        WEATHER("weather"),
        BIOMES("biomes"),
        CARTOON("cartoon_fx"),
        WORLD("world");

        private final String key;

        Category(final String key) {
            this.key = key;
        }

        Component label() {
            return tr("category." + this.key);
        }
    }

    /**
     * Stored by ordinal in ACTIVE_PROFILE. fromId clamps out-of-range ids to the nearest end, so
     * -1 gives CUSTOM and 7 gives VIVID.
     */
    private enum Preset {
        CUSTOM,
        PERFORMANCE,
        BALANCED,
        VIVID;

        private static Preset fromId(final int id) {
            final Preset[] values = values();
            return values[Mth.clamp(id, 0, values.length - 1)];
        }
    }

    /**
     * Holds the data used for filtering and labels. widget is called on every rebuild and must
     * return a new widget placed at the given card bounds; resetValue restores the default without
     * touching the active profile, which callers update themselves.
     */
    private abstract static class Setting {
        final Category category;
        final String key;

        Setting(final Category category, final String key) {
            this.category = category;
            this.key = key;
        }

        Component label() {
            return tr("option." + this.key);
        }

        abstract AbstractWidget widget(int x, int y, int width, int height);

        abstract void resetValue();
    }

    /**
     * Shown as a toggle card that flips the value on press and restores the default on
     * right-click.
     */
    private static final class BooleanSetting extends Setting {
        private final ConfigValue<Boolean> value;
        private final Runnable changed;

        BooleanSetting(final Category category, final String key, final ConfigValue<Boolean> value, final Runnable changed) {
            super(category, key);
            this.value = value;
            this.changed = changed;
        }

        @Override
        AbstractWidget widget(final int x, final int y, final int width, final int height) {
            return new GlassToggle(x, y, width, height, this.label(), this.value, this.changed);
        }

        @Override
        void resetValue() {
            this.value.reset();
        }
    }

    /**
     * Carries the slider range and display precision from createSettings into each newly built
     * slider.
     */
    private static final class NumberSetting extends Setting {
        private final ConfigValue<Double> value;
        private final double min;
        private final double max;
        private final int decimals;
        private final Runnable changed;

        NumberSetting(final Category category, final String key, final ConfigValue<Double> value, final double min, final double max, final int decimals, final Runnable changed) {
            super(category, key);
            this.value = value;
            this.min = min;
            this.max = max;
            this.decimals = decimals;
            this.changed = changed;
        }

        @Override
        AbstractWidget widget(final int x, final int y, final int width, final int height) {
            return new GlassDoubleSlider(x, y, width, height, this.label(), this.value, this.min, this.max, this.decimals, this.changed);
        }

        @Override
        void resetValue() {
            this.value.reset();
        }
    }

    /**
     * The integer counterpart of NumberSetting, with an int range and no decimal places.
     */
    private static final class IntegerSetting extends Setting {
        private final ConfigValue<Integer> value;
        private final int min;
        private final int max;
        private final Runnable changed;

        IntegerSetting(final Category category, final String key, final ConfigValue<Integer> value, final int min, final int max, final Runnable changed) {
            super(category, key);
            this.value = value;
            this.min = min;
            this.max = max;
            this.changed = changed;
        }

        @Override
        AbstractWidget widget(final int x, final int y, final int width, final int height) {
            return new GlassIntegerSlider(x, y, width, height, this.label(), this.value, this.min, this.max, this.changed);
        }

        @Override
        void resetValue() {
            this.value.reset();
        }
    }

    private static final class TextSetting extends Setting {
        private final ConfigValue<List<String>> value;
        private final Runnable changed;

        TextSetting(final Category category, final String key, final ConfigValue<List<String>> value, final Runnable changed) {
            super(category, key);
            this.value = value;
            this.changed = changed;
        }

        /**
         * Uses the key directly, without the "option." prefix; GlassTextBox also derives its
         * tooltip key from this key's text.
         */
        @Override
        Component label() {
            return tr(this.key);
        }

        @Override
        AbstractWidget widget(final int x, final int y, final int width, final int height) {
            // The nested class has no reference to the screen, so it takes the client's current
            // font.
            return new GlassTextBox(Minecraft.getInstance().font, x, y, width, height, this.label(), this.value, this.changed);
        }

        @Override
        void resetValue() {
            this.value.reset();
        }
    }

    private static final class ActionSetting extends Setting {
        private final Runnable action;
        private final BooleanSupplier selected;

        ActionSetting(final Category category, final String key, final Runnable action, final BooleanSupplier selected) {
            super(category, key);
            this.action = action;
            this.selected = selected;
        }

        @Override
        Component label() {
            return tr(this.key);
        }

        /**
         * Built in the non-compact style, with two lines: the preset name and its apply or active
         * status.
         */
        @Override
        AbstractWidget widget(final int x, final int y, final int width, final int height) {
            return new GlassButton(x, y, width, height, this.label(), this.action, this.selected, false);
        }

        /**
         * Preset cards hold no value, so a category reset leaves them alone.
         */
        @Override
        void resetValue() {
        }
    }

    /**
     * Serves both as a sidebar tab or action button (compact, single line) and as a preset card
     * (two lines). It is lit when selected or when hovered or focused, and the selected state adds
     * a 3-pixel cyan bar on the left edge.
     */
    private static final class GlassButton extends AbstractButton {
        private final Runnable action;
        private final BooleanSupplier selected;
        private final boolean compact;

        GlassButton(final int x, final int y, final int width, final int height, final Component label, final Runnable action, final BooleanSupplier selected, final boolean compact) {
            super(x, y, width, height, label);
            this.action = action;
            this.selected = selected;
            this.compact = compact;
        }

        @Override
        public void onPress(final InputWithModifiers input) {
            this.action.run();
        }

        @Override
        protected void extractContents(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
            // The supplier is evaluated on every frame, so the lit state tracks external changes
            // such as a new active preset.
            final boolean lit = this.selected.getAsBoolean() || this.isHoveredOrFocused();
            glass(graphics, this.getX(), this.getY(), this.width, this.height, lit);
            if (this.selected.getAsBoolean()) {
                graphics.fill(this.getX(), this.getY(), this.getX() + 3, this.getBottom(), CYAN);
            }
            final int color = lit ? WHITE : MUTED;
            final Font font = Minecraft.getInstance().font;
            if (this.compact) {
                // Centers one text line vertically by assuming an 8-pixel line height: a 24-pixel
                // button puts the text at y + 8.
                graphics.text(font, fit(font, this.getMessage(), this.width - 18), this.getX() + 9, this.getY() + (this.height - 8) / 2, color, false);
            } else {
                graphics.text(font, fit(font, this.getMessage(), this.width - 22), this.getX() + 11, this.getY() + 7, WHITE, false);
                final Component action = this.selected.getAsBoolean() ? tr("profile_active") : tr("apply");
                graphics.text(font, fit(font, action, this.width - 22), this.getX() + 11, this.getY() + 21, CYAN, false);
            }
        }

        @Override
        public void updateWidgetNarration(final NarrationElementOutput output) {
            this.defaultButtonNarrationText(output);
        }
    }

    /**
     * A left click or keyboard activation flips the boolean through onPress; a right-click
     * restores its default.
     */
    private static final class GlassToggle extends AbstractButton {
        private final ConfigValue<Boolean> config;
        private final Runnable changed;

        GlassToggle(final int x, final int y, final int width, final int height, final Component label, final ConfigValue<Boolean> config, final Runnable changed) {
            super(x, y, width, height, label);
            this.config = config;
            this.changed = changed;
            this.setTooltip(settingTooltip(label));
        }

        @Override
        public void onPress(final InputWithModifiers input) {
            this.config.set(!this.config.get());
            this.changed.run();
        }

        @Override
        public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
            // Button 1 is the right mouse button. It is handled before the superclass so a
            // right-click resets the value instead of reaching normal click handling.
            if (event.button() == 1 && this.isMouseOver(event.x(), event.y())) {
                this.config.reset();
                this.changed.run();
                this.playDownSound(Minecraft.getInstance().getSoundManager());
                return true;
            }
            return super.mouseClicked(event, doubleClick);
        }

        @Override
        protected void extractContents(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
            glass(graphics, this.getX(), this.getY(), this.width, this.height, this.isHoveredOrFocused());
            final Font font = Minecraft.getInstance().font;
            graphics.text(font, fit(font, this.getMessage(), this.width - 20), this.getX() + 10, this.getY() + 6, WHITE, false);
            graphics.text(font, this.config.get() ? tr("on") : tr("off"), this.getX() + 10, this.getY() + 21, this.config.get() ? CYAN : MUTED, false);
            // The switch track is 28x10 pixels near the right edge. The 7-pixel knob sits at +2
            // when off and at +19 when on, which leaves a 2-pixel margin on either side.
            final int trackX = this.getRight() - 38;
            final int trackY = this.getY() + 21;
            graphics.fill(trackX, trackY, trackX + 28, trackY + 10, this.config.get() ? 0xB93CDDD5 : 0x7846666A);
            graphics.outline(trackX, trackY, 28, 10, this.config.get() ? WHITE : MUTED);
            final int knobX = this.config.get() ? trackX + 19 : trackX + 2;
            graphics.fill(knobX, trackY + 2, knobX + 7, trackY + 8, WHITE);
        }

        @Override
        public void updateWidgetNarration(final NarrationElementOutput output) {
            this.defaultButtonNarrationText(output);
        }
    }

    /**
     * Keeps the inherited normalized value in 0..1, and subclasses map it to and from their config
     * range. Right-click resets to the default, as on the toggle.
     */
    private abstract static class GlassSlider extends AbstractSliderButton {
        final Component label;
        final Runnable changed;

        GlassSlider(final int x, final int y, final int width, final int height, final Component label, final double value, final Runnable changed) {
            // The starting value is clamped, so a stored value outside the slider range puts the
            // handle at an end instead of outside the track.
            super(x, y, width, height, CommonComponents.EMPTY, Mth.clamp(value, 0.0, 1.0));
            this.label = label;
            this.changed = changed;
            this.setTooltip(settingTooltip(label));
            // This runs before the subclass constructor assigns its fields, so the subclass
            // updateMessage sees a null config here. Hence their null checks and their second
            // updateMessage call.
            this.updateMessage();
        }

        abstract String displayValue();

        abstract void resetConfig();

        /**
         * Replaces the default slider look. The label is truncated to leave room for the value
         * text plus 29 pixels, and the handle is placed proportionally: on a 366-wide card the
         * track is 346 pixels, so value 0.5 puts the handle 173 pixels from the left.
         */
        @Override
        public void extractWidgetRenderState(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
            glass(graphics, this.getX(), this.getY(), this.width, this.height, this.isHoveredOrFocused());
            final Font font = Minecraft.getInstance().font;
            final String displayed = this.displayValue();
            final int valueWidth = font.width(displayed);
            graphics.text(font, fit(font, this.label, this.width - valueWidth - 29), this.getX() + 10, this.getY() + 7, WHITE, false);
            graphics.text(font, displayed, this.getRight() - 10 - font.width(displayed), this.getY() + 7, CYAN, false);
            final int left = this.getX() + 10;
            final int right = this.getRight() - 10;
            final int trackY = this.getBottom() - 9;
            graphics.fill(left, trackY, right, trackY + 3, 0x665D8588);
            final int handleX = left + (int) Math.round((right - left) * this.value);
            graphics.fill(left, trackY, handleX, trackY + 3, CYAN);
            graphics.fill(handleX - 2, trackY - 3, handleX + 3, trackY + 6, WHITE);
            graphics.outline(handleX - 2, trackY - 3, 5, 9, 0xFF63EAE3);
        }

        @Override
        public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
            // After reset, resetConfig has already moved the handle; updateMessage refreshes the
            // message text used for narration.
            if (event.button() == 1 && this.isMouseOver(event.x(), event.y())) {
                this.resetConfig();
                this.changed.run();
                this.updateMessage();
                this.playDownSound(Minecraft.getInstance().getSoundManager());
                return true;
            }
            return super.mouseClicked(event, doubleClick);
        }
    }

    private static final class GlassDoubleSlider extends GlassSlider {
        private ConfigValue<Double> config;
        private double min;
        private double max;
        private int decimals;

        GlassDoubleSlider(final int x, final int y, final int width, final int height, final Component label, final ConfigValue<Double> config, final double min, final double max, final int decimals, final Runnable changed) {
            // Normalizes the stored value into 0..1: fog density 1.0 in the range 0.25..3.0 gives
            // 0.75 / 2.75 ≈ 0.273.
            super(x, y, width, height, label, (config.get() - min) / (max - min), changed);
            this.config = config;
            this.min = min;
            this.max = max;
            this.decimals = decimals;
            this.updateMessage();
        }

        /**
         * Guarded because the superclass constructor calls this before config is assigned.
         */
        @Override
        protected void updateMessage() {
            if (this.config != null) {
                this.setMessage(CommonComponents.optionNameValue(this.label, Component.literal(this.displayValue())));
            }
        }

        /**
         * Maps the handle back to the range without rounding: 0.5 on 0.25..3.0 stores 1.625, and
         * decimals affect only the displayed text.
         */
        @Override
        protected void applyValue() {
            if (this.config != null) {
                this.config.set(this.min + this.value * (this.max - this.min));
                if (this.changed != null) {
                    this.changed.run();
                }
            }
        }

        @Override
        String displayValue() {
            // Formats with Locale.ROOT so the decimal separator is always a dot; 1.625 with 2
            // decimals is shown as "1.63".
            return this.config == null ? "" : String.format(Locale.ROOT, "%." + this.decimals + "f", this.config.get());
        }

        /**
         * After the reset, the handle position is recomputed from the default value, clamped as in
         * the constructor.
         */
        @Override
        void resetConfig() {
            this.config.reset();
            this.value = Mth.clamp((this.config.get() - this.min) / (this.max - this.min), 0.0, 1.0);
        }
    }

    private static final class GlassIntegerSlider extends GlassSlider {
        private ConfigValue<Integer> config;
        private int min;
        private int max;

        GlassIntegerSlider(final int x, final int y, final int width, final int height, final Component label, final ConfigValue<Integer> config, final int min, final int max, final Runnable changed) {
            // The cast forces floating-point division: 8 in the range 1..64 gives 7 / 63 ≈ 0.111
            // rather than integer 0.
            super(x, y, width, height, label, (config.get() - min) / (double)(max - min), changed);
            this.config = config;
            this.min = min;
            this.max = max;
            this.updateMessage();
        }

        @Override
        protected void updateMessage() {
            if (this.config != null) {
                this.setMessage(CommonComponents.optionNameValue(this.label, Component.literal(this.displayValue())));
            }
        }

        /**
         * Rounds to the nearest integer and clamps: 0.5 on the range 1..64 gives 1 + 31.5 = 32.5,
         * which is stored as 33.
         */
        @Override
        protected void applyValue() {
            if (this.config != null) {
                this.config.set(Mth.clamp((int) Math.round(this.min + this.value * (this.max - this.min)), this.min, this.max));
                if (this.changed != null) {
                    this.changed.run();
                }
            }
        }

        /**
         * Shows the stored integer itself, with no formatting.
         */
        @Override
        String displayValue() {
            return this.config == null ? "" : Integer.toString(this.config.get());
        }

        /**
         * Reset mirrors the constructor's mapping, including the cast to double that avoids
         * integer division.
         */
        @Override
        void resetConfig() {
            this.config.reset();
            this.value = Mth.clamp((this.config.get() - this.min) / (double)(this.max - this.min), 0.0, 1.0);
        }
    }

    /**
     * A borderless EditBox drawn on a glass card. It edits a list value as one semicolon-joined
     * line, writing the list back on every change.
     */
    private static final class GlassTextBox extends EditBox {
        private final Component label;

        GlassTextBox(final Font font, final int x, final int y, final int width, final int height, final Component label, final ConfigValue<List<String>> config, final Runnable changed) {
            super(font, x, y, width, height, label);
            this.label = label;
            this.setBordered(false);
            this.setTextColor(WHITE);
            this.setHint(label);
            this.setMaxLength(8192);
            // Filled before the responder is attached, so loading the current list neither writes
            // it back nor marks the profile as custom.
            this.setValue(String.join(";", config.get()));
            this.setResponder(text -> {
                // Every edit re-parses the whole line, stores the new list and marks the profile
                // as custom.
                config.set(parseList(text));
                changed.run();
            });
            this.setTooltip(Tooltip.create(tr("light.overrides.tooltip")));
        }

        @Override
        public void extractWidgetRenderState(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
            glass(graphics, this.getX(), this.getY(), this.width, this.height, this.isHoveredOrFocused());
            // The glass card is drawn first so the edit box's own text and cursor appear on top of
            // it.
            super.extractWidgetRenderState(graphics, mouseX, mouseY, partialTick);
        }
    }

    /**
     * Splits on semicolons, trims each part and drops empty ones, keeping order: " a; ;b " becomes
     * [a, b]. A blank line gives an empty list, and both paths return unmodifiable lists.
     */
    private static List<String> parseList(final String text) {
        if (text.isBlank()) {
            return List.of();
        }
        return Arrays.stream(text.split(";")).map(String::trim).filter(value -> !value.isEmpty()).toList();
    }
}
