/*
 * Implements a client screen for searching species and showing their spawn entries and evolution
 * chains. The spawn index loads in the background; tick polls that future and then fills the left
 * list through refreshSearchResults. Each frame runs in a fixed order: blur around the window,
 * draw the panels, draw the widgets, then the detail header and the scrolling body. The header
 * rebuilds the evolution click targets and sets detailBodyTop, and both the body and mouseClicked
 * read that state afterwards. Sprite drawing and blur use CobbleNav helpers found by reflection
 * when they resolve, and Cobblemon's own profile renderer or no blur otherwise.
 */
package com.brivimex.spawnsearchnav.client;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.client.gui.PokemonGuiUtilsKt;
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.mojang.blaze3d.vertex.PoseStack;
import com.brivimex.spawnsearchnav.data.SpawnSearchIndex;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;

public final class SpawnSearchScreen extends Screen {
    /**
     * Species ids compared exactly against SpeciesEntry.speciesId(); membership in either set
     * hides the position, level and weight lines in the spawn details.
     */
    private static final Set<String> ANCIENT_PARADOX = Set.of(
            "greattusk",
            "screamtail",
            "brutebonnet",
            "fluttermane",
            "slitherwing",
            "sandyshocks",
            "roaringmoon",
            "walkingwake",
            "gougingfire",
            "ragingbolt",
            "koraidon"
    );
    private static final Set<String> FUTURE_PARADOX = Set.of(
            "irontreads",
            "ironbundle",
            "ironhands",
            "ironjugulis",
            "ironmoth",
            "ironthorns",
            "ironvaliant",
            "ironleaves",
            "ironboulder",
            "ironcrown",
            "miraidon"
    );
    /**
     * Serves as both the screen title passed to Screen and the text drawn in the title bar by
     * drawWindowChrome.
     */
    private static final Component TITLE = Component.literal("Spawn Search Nav");
    /**
     * Colours are ARGB ints as taken by GuiGraphics.fill and drawString; the leading FF byte makes
     * each one fully opaque.
     */
    private static final int FRAME = 0xFF214B47;
    private static final int PANEL = 0xFF7FCDBB;
    private static final int LIST_BG = 0xFF153836;
    private static final int DETAIL_BG = 0xFFF2F6F4;
    private static final int ACCENT = 0xFF64C9B3;
    private static final int SELECT = 0xFFBDEDDC;
    private static final int TEXT = 0xFF173331;
    private static final int MUTED = 0xFF5E7B76;
    private static final int WHITE = 0xFFFFFFFF;
    /**
     * Base sprite edge in pixels; also sets evolution slot spacing (SPRITE_SIZE + 36) and row
     * height (SPRITE_SIZE + 16).
     */
    private static final int SPRITE_SIZE = 28;
    /**
     * Model scale is the box size times this ratio, so a 28 px box renders at scale 14 and the 42
     * px header sprite at 21.
     */
    private static final float PROFILE_SCALE_RATIO = 0.5f;
    /**
     * Static reflection cache shared by all instances; each resolved flag turns true on the first
     * lookup even when it fails, so a missing helper is looked up only once.
     */
    private static Method cobbleNavBlurMethod;
    private static Method cobbleNavDrawPokemonMethod;
    private static boolean blurMethodResolved;
    private static boolean drawPokemonMethodResolved;

    /**
     * Loading starts when the screen is constructed, one loadAsync call per instance; tick is the
     * only place that reads the result.
     */
    private final CompletableFuture<SpawnSearchIndex> indexFuture = SpawnSearchIndex.loadAsync();
    /**
     * Stays null until tick joins a finished future; most methods check it for null first and do
     * nothing while it is null.
     */
    private SpawnSearchIndex index;
    /**
     * Set only when join throws; once non-null, tick stops polling and render shows only the error
     * text.
     */
    private String loadError;

    private EditBox searchBox;
    private SpeciesList speciesList;

    /**
     * Selection shared by the list, the header and the body; null when the current search has no
     * matches.
     */
    private SpawnSearchIndex.SpeciesEntry selectedSpecies;
    /**
     * Pixel offset into the detail body; mouseScrolled clamps it at 0, and renderDetailBody caps
     * it at the maximum scroll for the current content.
     */
    private double detailScroll;
    /**
     * Written by renderSelectedHeader every frame and read by renderDetailBody right after, so the
     * body starts just below however many evolution rows were drawn.
     */
    private int detailBodyTop;

    /**
     * Keyed by species id; a species whose renderable cannot be built gets no entry, because
     * HashMap.computeIfAbsent stores nothing for a null result.
     */
    private final Map<String, RenderablePokemon> renderableCache = new HashMap<>();
    /**
     * One FloatingState per species keeps its animation state across frames and across the list,
     * header and chain sprites.
     */
    private final Map<String, FloatingState> floatingStateCache = new HashMap<>();
    /**
     * Rebuilt every frame by the header render, so clicks always test against the sprite positions
     * drawn last.
     */
    private final List<EvolutionClickTarget> evolutionClickTargets = new ArrayList<>();
    /**
     * Fixed tilt of 13 degrees on X and 35 on Y; callers pass copies so the renderer never
     * receives the shared instance.
     */
    private static final Quaternionf PROFILE_ROTATION = new Quaternionf().rotationXYZ(
            (float) Math.toRadians(13.0),
            (float) Math.toRadians(35.0),
            0.0f
    );

    /**
     * Saved at the start of render so drawPokemonProfile, which list entries also call, has the
     * frame's partial tick without taking it as a parameter.
     */
    private float lastPartialTick;

    public SpawnSearchScreen() {
        super(TITLE);
    }

    @Override
    protected void init() {
        // Widget positions come from the same Layout that render recomputes, so a resize that
        // calls init again keeps widgets and panels aligned.
        Layout layout = this.layout();
        this.searchBox = new EditBox(this.font, layout.searchX(), layout.searchY(), layout.searchWidth(), 18, Component.literal("Search Pokemon"));
        this.searchBox.setHint(Component.literal("Search Pokemon"));
        // Each keystroke re-runs the search and keeps the current selection when it still matches;
        // before the index loads the call returns at once.
        this.searchBox.setResponder(value -> this.refreshSearchResults(false));
        this.addRenderableWidget(this.searchBox);

        this.speciesList = new SpeciesList(this.minecraft, layout.listWidth(), layout.listHeight(), layout.listTop(), layout.listBottom(), 30);
        this.speciesList.setX(layout.listLeft());
        this.addRenderableWidget(this.speciesList);

        // On re-init after a resize the new empty list must be refilled; on first init the index
        // is usually still null and tick fills the list later.
        if (this.index != null) {
            this.refreshSearchResults(false);
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Polls without blocking: join is reached only once the future is done, and the loadError
        // check stops further attempts after a failure.
        if (this.index == null && this.loadError == null && this.indexFuture.isDone()) {
            try {
                this.index = this.indexFuture.join();
                this.refreshSearchResults(false);
            } catch (Exception e) {
                // A failed future makes join throw; the message, or toString when there is none,
                // becomes the text shown in the detail panel.
                this.loadError = e.getMessage() == null ? e.toString() : e.getMessage();
            }
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        Layout layout = this.layout();
        // Wheel input over the body area scrolls the details; anywhere else it goes to the
        // widgets, such as the species list.
        if (this.isInDetailPanel(layout, mouseX, mouseY) && this.selectedSpecies != null) {
            // Scrolling up gives a positive scrollY, which lowers the offset by 16 px per notch,
            // never below 0; the upper cap is applied on the next render.
            this.detailScroll = Math.max(0.0d, this.detailScroll - scrollY * 16.0d);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button tests the evolution sprites, which are hit-tested against the
        // targets recorded in the previous frame before the widgets see the click.
        if (button == 0) {
            for (EvolutionClickTarget target : this.evolutionClickTargets) {
                if (target.contains(mouseX, mouseY)) {
                    this.selectSpecies(target.speciesId());
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.lastPartialTick = partialTick;
        Layout layout = this.layout();
        // Blur covers only the screen outside the window rectangle, so it runs before anything is
        // drawn over the window.
        this.renderWorldOnlyBlur(graphics, layout);
        this.drawWindowBase(graphics, layout);

        // The label sits 42 px left of the search box and 5 px down, so it lines up with the text
        // inside the 18 px tall box.
        graphics.drawString(this.font, Component.literal("Search").withStyle(ChatFormatting.BOLD), layout.searchX() - 42, layout.searchY() + 5, TEXT, false);
        // Draws the search box and species list; the detail panel is drawn after it.
        super.render(graphics, mouseX, mouseY, partialTick);

        if (this.loadError != null) {
            graphics.drawString(this.font, Component.literal("Failed to load data"), layout.detailLeft() + 12, layout.top() + 46, TEXT, false);
            graphics.drawString(this.font, Component.literal(this.loadError), layout.detailLeft() + 12, layout.top() + 60, MUTED, false);
            return;
        }

        if (this.index == null) {
            graphics.drawString(this.font, Component.literal("Loading mod jars..."), layout.detailLeft() + 12, layout.top() + 46, TEXT, false);
            graphics.drawString(this.font, Component.literal("Scanning spawn pools, species data, and sprites"), layout.detailLeft() + 12, layout.top() + 60, MUTED, false);
            return;
        }

        // The header must run before the body: it clears and refills the click targets and sets
        // detailBodyTop for this frame.
        this.renderSelectedHeader(graphics, layout);
        this.renderDetailBody(graphics, layout);
        // The border and title are drawn again last, on top of any sprite drawn over the window
        // edge.
        this.drawWindowChrome(graphics, layout);
    }

    private void drawWindowBase(GuiGraphics graphics, Layout layout) {
        graphics.fill(layout.left(), layout.top(), layout.right(), layout.bottom(), FRAME);
        graphics.fill(layout.left() + 4, layout.top() + 4, layout.right() - 4, layout.bottom() - 4, PANEL);
        // List and detail panels start 32 px below the window top, under the 18 px title bar drawn
        // at top + 8.
        graphics.fill(layout.listLeft(), layout.top() + 32, layout.listRight(), layout.bottom() - 10, LIST_BG);
        graphics.fill(layout.detailLeft(), layout.top() + 32, layout.detailRight(), layout.bottom() - 10, DETAIL_BG);
        graphics.fill(layout.left() + 8, layout.top() + 8, layout.right() - 8, layout.top() + 26, FRAME);
    }

    private void drawWindowChrome(GuiGraphics graphics, Layout layout) {
        graphics.fill(layout.left(), layout.top(), layout.right(), layout.top() + 2, FRAME);
        graphics.fill(layout.left(), layout.bottom() - 2, layout.right(), layout.bottom(), FRAME);
        graphics.fill(layout.left(), layout.top(), layout.left() + 2, layout.bottom(), FRAME);
        graphics.fill(layout.right() - 2, layout.top(), layout.right(), layout.bottom(), FRAME);
        graphics.drawString(this.font, TITLE, layout.left() + 14, layout.top() + 13, WHITE, false);
    }

    private void renderSelectedHeader(GuiGraphics graphics, Layout layout) {
        // Cleared before the null check so no stale sprite stays clickable once nothing is
        // selected.
        this.evolutionClickTargets.clear();
        if (this.selectedSpecies == null) {
            graphics.drawString(this.font, Component.literal("Choose a Pokemon from the left list."), layout.detailLeft() + 12, layout.top() + 46, MUTED, false);
            return;
        }

        int x = layout.detailLeft() + 12;
        int y = layout.top() + 40;
        // The header sprite uses a 42 px box, larger than the 28 px chain sprites, and the name
        // and subtitle start just right of it at x + 48.
        this.drawPokemonProfile(graphics, this.selectedSpecies.speciesId(), x, y, SPRITE_SIZE + 14);

        graphics.drawString(this.font, Component.literal(this.selectedSpecies.displayName()).withStyle(ChatFormatting.BOLD), x + SPRITE_SIZE + 20, y + 4, TEXT, false);
        graphics.drawString(this.font, Component.literal("Natural spawns and evolution rules"), x + SPRITE_SIZE + 20, y + 18, MUTED, false);

        List<ChainEntry> chain = this.visibleChainEntries(this.selectedSpecies);
        if (chain.isEmpty()) {
            // With no chain the body starts 44 px below the header row; otherwise it starts below
            // the last sprite row.
            this.detailBodyTop = y + SPRITE_SIZE + 16;
            return;
        }

        int chainY = y + SPRITE_SIZE + 18;
        graphics.drawString(this.font, Component.literal("Evolutions"), x, chainY, TEXT, false);
        int chainSpriteY = chainY + 12;
        // Sprites wrap 12 px inside the panel's right edge; the returned y is the bottom of the
        // last row.
        int nextY = this.renderEvolutionSprites(graphics, x, chainSpriteY, layout.detailRight() - 12, chain);
        this.detailBodyTop = nextY + 14;
    }

    /**
     * Lays out sprites left to right in 64 px slots. With the window at full width, 560 px at left
     * 147, the slots start at x 359, 423, 487, 551 and 615; the next would start at 679, and 679 +
     * 56 exceeds the right edge of 685, so it moves to a new row 44 px lower.
     */
    private int renderEvolutionSprites(GuiGraphics graphics, int startX, int startY, int rightEdge, List<ChainEntry> chain) {
        int x = startX;
        int y = startY;
        int rowHeight = SPRITE_SIZE + 16;

        for (ChainEntry entry : chain) {
            // Reserves 56 px per slot, the sprite plus room for its name, before deciding to wrap;
            // the first slot never wraps.
            if (x + SPRITE_SIZE + 28 > rightEdge) {
                x = startX;
                y += rowHeight;
            }

            this.drawPokemonProfile(graphics, entry.speciesId(), x, y, SPRITE_SIZE);
            // Hit box is 28 px wide and 40 px tall, so it covers the sprite and the name drawn
            // under it.
            this.evolutionClickTargets.add(new EvolutionClickTarget(entry.speciesId(), x, y, SPRITE_SIZE, SPRITE_SIZE + 12));

            // Names are cut to 58 px so neighbouring labels in the 64 px slots don't overlap.
            graphics.drawString(this.font, this.trim(this.font, entry.displayName(), SPRITE_SIZE + 30), x - 2, y + SPRITE_SIZE + 2, MUTED, false);
            x += SPRITE_SIZE + 36;
        }

        return y + rowHeight;
    }

    /**
     * Rebuilds and re-wraps all lines each frame, then draws them shifted by the scroll offset
     * inside a scissor box, so lines outside the visible part are drawn but clipped.
     */
    private void renderDetailBody(GuiGraphics graphics, Layout layout) {
        if (this.selectedSpecies == null) {
            return;
        }

        List<WrappedLine> lines = this.wrapLines(this.buildDetailLines(this.selectedSpecies), layout);
        int left = layout.detailLeft() + 8;
        int right = layout.detailRight() - 8;
        int top = this.detailBodyTop;
        int bottom = layout.bottom() - 14;
        int viewHeight = bottom - top;
        // The 8 extra pixels add bottom padding; if the content is 300 px and the view 250 px,
        // maxScroll is 58.
        int totalHeight = this.wrappedHeight(lines) + 8;
        int maxScroll = Math.max(0, totalHeight - viewHeight);
        // Caps a scroll offset left too large by mouseScrolled or by switching to a shorter
        // species.
        if (this.detailScroll > maxScroll) {
            this.detailScroll = maxScroll;
        }

        graphics.enableScissor(left, top, right, bottom);
        int y = top + 4 - (int) this.detailScroll;
        for (WrappedLine entry : lines) {
            if (entry.background() != null) {
                // Highlight bands start 2 px above the text so the glyphs sit centred in the band.
                graphics.fill(left + 2, y - 2, right - 2, y + entry.height() - 2, entry.background());
            }
            int textY = y;
            for (FormattedCharSequence part : entry.parts()) {
                graphics.drawString(this.font, part, left + entry.indent(), textY, entry.color(), false);
                // Continuation lines of a wrapped entry are spaced 12 px apart, matching
                // WrappedLine.height.
                textY += 12;
            }
            y += entry.height();
        }
        graphics.disableScissor();
    }

    private List<WrappedLine> wrapLines(List<Line> lines, Layout layout) {
        List<WrappedLine> wrapped = new ArrayList<>();
        // Text width is the detail panel minus 24 px of margin, and each line's indent is also
        // subtracted below, never leaving less than 20 px.
        int maxWidth = layout.detailRight() - layout.detailLeft() - 24;
        for (Line line : lines) {
            int availableWidth = Math.max(20, maxWidth - line.indent());
            List<FormattedCharSequence> parts = this.font.split(line.text(), availableWidth);
            if (parts.isEmpty()) {
                parts = List.of(FormattedCharSequence.EMPTY);
            }
            wrapped.add(new WrappedLine(parts, line.color(), line.indent(), line.background()));
        }
        return wrapped;
    }

    private int wrappedHeight(List<WrappedLine> lines) {
        int height = 0;
        for (WrappedLine line : lines) {
            height += line.height();
        }
        return height;
    }

    /**
     * Builds the body as flat lines: first every evolution reachable from the entry with its
     * method and details, then each spawn entry. Indents 8, 16, 24 and 32 mark heading, item,
     * field and bullet levels.
     */
    private List<Line> buildDetailLines(SpawnSearchIndex.SpeciesEntry entry) {
        List<Line> lines = new ArrayList<>();
        List<SpawnSearchIndex.EvolutionEntry> evolutions = this.expandedEvolutions(entry);
        if (!evolutions.isEmpty()) {
            lines.add(new Line(Component.literal("Evolution Details").withStyle(ChatFormatting.BOLD), TEXT, 8, SELECT));
            for (SpawnSearchIndex.EvolutionEntry evolution : evolutions) {
                lines.add(new Line(Component.literal(evolution.targetDisplayName()), TEXT, 16, null));
                lines.add(new Line(Component.literal("Method: " + evolution.method()), MUTED, 24, null));
                for (String detail : evolution.details()) {
                    lines.add(new Line(Component.literal("- " + detail), MUTED, 32, null));
                }
                lines.add(Line.spacer());
            }
        }
        lines.add(new Line(Component.literal("Spawns").withStyle(ChatFormatting.BOLD), TEXT, 8, SELECT));
        if (entry.spawns().isEmpty()) {
            lines.add(new Line(Component.literal("No natural spawn files found"), MUTED, 16, null));
        } else {
            for (int index = 0; index < entry.spawns().size(); index++) {
                SpawnSearchIndex.SpawnEntry spawn = entry.spawns().get(index);
                // Dividers go only between spawns, never before the first.
                if (index > 0) {
                    lines.add(new Line(Component.literal("--------------------------------"), MUTED, 16, null));
                }
                if (this.isParadoxSpecies(entry.speciesId())) {
                    lines.add(new Line(Component.literal("Bucket: " + spawn.bucket()), MUTED, 24, null));
                } else {
                    lines.add(new Line(Component.literal("Bucket: " + spawn.bucket() + " | Position: " + spawn.position()), MUTED, 24, null));
                    lines.add(new Line(Component.literal("Level: " + spawn.level() + " | Weight: " + spawn.weight()), MUTED, 24, null));
                }
                if (!spawn.conditions().isEmpty()) {
                    lines.add(new Line(Component.literal("Conditions:"), TEXT, 24, null));
                    for (String condition : spawn.conditions()) {
                        lines.add(new Line(Component.literal("- " + condition), MUTED, 32, null));
                    }
                }
                if (!spawn.antiConditions().isEmpty()) {
                    lines.add(new Line(Component.literal("Anti-Conditions:"), TEXT, 24, null));
                    for (String antiCondition : spawn.antiConditions()) {
                        lines.add(new Line(Component.literal("- " + antiCondition), MUTED, 32, null));
                    }
                }
                lines.add(Line.spacer());
            }
        }
        return lines;
    }

    private boolean isParadoxSpecies(String speciesId) {
        return ANCIENT_PARADOX.contains(speciesId) || FUTURE_PARADOX.contains(speciesId);
    }

    /**
     * Returns every evolution reachable through chained targets, not only direct ones, in
     * depth-first order; an empty list comes back before the index loads.
     */
    private List<SpawnSearchIndex.EvolutionEntry> expandedEvolutions(SpawnSearchIndex.SpeciesEntry entry) {
        List<SpawnSearchIndex.EvolutionEntry> result = new ArrayList<>();
        if (entry == null || this.index == null) {
            return result;
        }
        this.collectEvolutions(entry, result, new HashSet<>());
        return result;
    }

    private void collectEvolutions(SpawnSearchIndex.SpeciesEntry entry, List<SpawnSearchIndex.EvolutionEntry> result, Set<String> visited) {
        for (SpawnSearchIndex.EvolutionEntry evolution : entry.evolutions()) {
            // Visited holds target ids, so a target reached by two routes is listed once and a
            // loop in the data ends the recursion instead of recursing forever.
            if (!visited.add(evolution.targetSpeciesId())) {
                continue;
            }
            result.add(evolution);
            // A target missing from the index is still listed but not followed further.
            SpawnSearchIndex.SpeciesEntry target = this.index.getById(evolution.targetSpeciesId());
            if (target != null) {
                this.collectEvolutions(target, result, visited);
            }
        }
    }

    /**
     * Produces the header chain: every ancestor first, then every descendant, sharing one seen set
     * so no species repeats, and leaving out the selected species itself.
     */
    private List<ChainEntry> visibleChainEntries(SpawnSearchIndex.SpeciesEntry entry) {
        List<ChainEntry> result = new ArrayList<>();
        if (entry == null || this.index == null) {
            return result;
        }

        Set<String> seen = new HashSet<>();
        for (SpawnSearchIndex.SpeciesEntry preEvolution : this.expandedPreEvolutions(entry)) {
            if (seen.add(preEvolution.speciesId()) && !preEvolution.speciesId().equals(entry.speciesId())) {
                result.add(new ChainEntry(preEvolution.speciesId(), preEvolution.displayName()));
            }
        }
        for (SpawnSearchIndex.EvolutionEntry evolution : this.expandedEvolutions(entry)) {
            if (seen.add(evolution.targetSpeciesId()) && !evolution.targetSpeciesId().equals(entry.speciesId())) {
                result.add(new ChainEntry(evolution.targetSpeciesId(), evolution.targetDisplayName()));
            }
        }
        return result;
    }

    /**
     * Ancestors come out earliest first because collectPreEvolutions recurses before adding.
     */
    private List<SpawnSearchIndex.SpeciesEntry> expandedPreEvolutions(SpawnSearchIndex.SpeciesEntry entry) {
        List<SpawnSearchIndex.SpeciesEntry> result = new ArrayList<>();
        if (entry == null || this.index == null) {
            return result;
        }
        this.collectPreEvolutions(entry.speciesId(), result, new HashSet<>());
        return result;
    }

    /**
     * For a third stage C whose pre-evolution is B, and B's is A: visiting B first recurses into A
     * and adds it, then adds B, giving A, B. The visited set guards against loops.
     */
    private void collectPreEvolutions(String speciesId, List<SpawnSearchIndex.SpeciesEntry> result, Set<String> visited) {
        for (SpawnSearchIndex.SpeciesEntry preEvolution : this.index.getPreEvolutions(speciesId)) {
            if (!visited.add(preEvolution.speciesId())) {
                continue;
            }
            this.collectPreEvolutions(preEvolution.speciesId(), result, visited);
            result.add(preEvolution);
        }
    }

    /**
     * Both callers pass false, so a selection still among the results is kept; otherwise the first
     * match is selected. The detail scroll goes back to the top either way.
     */
    private void refreshSearchResults(boolean resetSelection) {
        // The search box responder can fire during init before the list exists and before the
        // index has loaded.
        if (this.speciesList == null || this.index == null) {
            return;
        }

        // The search box can still be null while init runs, so an empty query is used then.
        String query = this.searchBox == null ? "" : this.searchBox.getValue();
        List<SpawnSearchIndex.SpeciesEntry> matches = this.index.search(query);
        SpawnSearchIndex.SpeciesEntry previous = resetSelection ? null : this.selectedSpecies;
        this.speciesList.replaceEntries(matches);

        if (matches.isEmpty()) {
            this.selectedSpecies = null;
        } else {
            // With no previous selection the first match is taken directly; a previous selection
            // filtered out of the results makes findMatching return null, and the first match is
            // used then too.
            SpawnSearchIndex.SpeciesEntry keep = previous == null ? matches.get(0) : this.findMatching(matches, previous.speciesId());
            this.selectedSpecies = keep == null ? matches.get(0) : keep;
            this.speciesList.setSelectedEntry(this.selectedSpecies);
        }
        this.detailScroll = 0.0d;
    }

    private SpawnSearchIndex.SpeciesEntry findMatching(List<SpawnSearchIndex.SpeciesEntry> list, String speciesId) {
        for (SpawnSearchIndex.SpeciesEntry entry : list) {
            if (entry.speciesId().equals(speciesId)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Used by evolution sprite clicks; the species must exist in the index, and if the current
     * filter hides it the list highlight stays unchanged while the details still switch.
     */
    private void selectSpecies(String speciesId) {
        if (this.index == null || this.speciesList == null) {
            return;
        }
        SpawnSearchIndex.SpeciesEntry entry = this.index.getById(speciesId);
        if (entry == null) {
            return;
        }
        this.selectedSpecies = entry;
        this.speciesList.setSelectedEntry(entry);
        this.detailScroll = 0.0d;
    }

    /**
     * Draws a species model in a size by size box whose top centre is (x, y). A grey box with a
     * question mark marks species that cannot be rendered.
     */
    private void drawPokemonProfile(GuiGraphics graphics, String speciesId, int x, int y, int size) {
        RenderablePokemon renderable = this.selectedRenderable(speciesId);
        if (renderable == null) {
            graphics.fill(x, y, x + size, y + size, 0x22000000);
            graphics.drawString(this.font, "?", x + size / 2 - 2, y + size / 2 - 4, MUTED, false);
            return;
        }

        Method drawPokemon = resolveCobbleNavDrawPokemonMethod();
        FloatingState state = this.floatingStateCache.computeIfAbsent(speciesId, ignored -> new FloatingState());
        // Scale is half the box, so the 22 px list sprites render at 11.
        float scale = size * PROFILE_SCALE_RATIO;

        float drawX = x + (size / 2.0f);
        float drawY = y;
        // The CobbleNav helper is tried first at depth 300; if it is absent or its call throws a
        // reflective exception, control falls through to Cobblemon's renderer.
        if (drawPokemon != null) {
            try {
                drawPokemon.invoke(
                        null,
                        graphics.pose(),
                        renderable,
                        drawX,
                        drawY,
                        300f,
                        this.lastPartialTick,
                        state,
                        PoseType.PROFILE,
                        scale,
                        new Quaternionf(PROFILE_ROTATION),
                        false
                );
                return;
            } catch (ReflectiveOperationException ignored) {
                // Fall back to Cobblemon's native profile renderer.
            }
        }

        // The push/pop pair keeps the depth and position shift local to this sprite; the 250 depth
        // lifts the model above the panel fills.
        graphics.pose().pushPose();
        graphics.pose().translate(0.0d, 0.0d, 250.0d);
        graphics.pose().translate(drawX, drawY, 0.0d);
        PokemonGuiUtilsKt.drawProfilePokemon(
                renderable,
                graphics.pose(),
                new Quaternionf(PROFILE_ROTATION),
                PoseType.PROFILE,
                state,
                this.lastPartialTick,
                scale,
                false,
                false,
                1.0f,
                1.0f,
                1.0f,
                0.0f,
                0.0f,
                0.0f
        );
        graphics.pose().popPose();
    }

    /**
     * Blank or null ids return null without touching the cache.
     */
    private RenderablePokemon selectedRenderable(String speciesId) {
        if (speciesId == null || speciesId.isBlank()) {
            return null;
        }
        return this.renderableCache.computeIfAbsent(speciesId, this::createRenderablePokemon);
    }

    private RenderablePokemon createRenderablePokemon(String speciesId) {
        SpawnSearchIndex.SpeciesEntry entry = this.index == null ? null : this.index.getById(speciesId);
        // An indexed species renders through its renderSpeciesId and aspects; an unindexed id is
        // looked up by name with no aspects.
        Species species = PokemonSpecies.getByName(entry == null ? speciesId : entry.renderSpeciesId());
        if (species == null) {
            return null;
        }

        Set<String> aspects = entry == null ? Collections.emptySet() : entry.renderAspects();
        return new RenderablePokemon(species, aspects, ItemStack.EMPTY);
    }

    /**
     * Blurs four strips around the window: full-width bands above and below, and side bands
     * between the window's top and bottom, so the window itself stays sharp.
     */
    private void renderWorldOnlyBlur(GuiGraphics graphics, Layout layout) {
        Method blur = resolveCobbleNavBlurMethod();
        if (blur == null) {
            return;
        }

        invokeBlur(blur, graphics, 0, 0, this.width, layout.top(), 1.0f, 1.0f);
        invokeBlur(blur, graphics, 0, layout.bottom(), this.width, this.height, 1.0f, 1.0f);
        invokeBlur(blur, graphics, 0, layout.top(), layout.left(), layout.bottom(), 1.0f, 1.0f);
        invokeBlur(blur, graphics, layout.right(), layout.top(), this.width, layout.bottom(), 1.0f, 1.0f);
    }

    /**
     * Looks the helper up by name and exact parameter types; ClassNotFoundException and
     * NoSuchMethodException are both ReflectiveOperationException, so a missing mod or changed
     * signature yields null.
     */
    private static Method resolveCobbleNavBlurMethod() {
        if (blurMethodResolved) {
            return cobbleNavBlurMethod;
        }
        blurMethodResolved = true;
        try {
            Class<?> renderUtilsClass = Class.forName("com.metacontent.cobblenav.client.gui.util.RenderUtilsKt");
            cobbleNavBlurMethod = renderUtilsClass.getMethod(
                    "drawBlurredArea",
                    GuiGraphics.class,
                    int.class,
                    int.class,
                    int.class,
                    int.class,
                    float.class,
                    float.class
            );
        } catch (ReflectiveOperationException ignored) {
            cobbleNavBlurMethod = null;
        }
        return cobbleNavBlurMethod;
    }

    /**
     * Resolved once in the same way as the blur helper; the parameter types must match the helper
     * exactly, or getMethod fails and sprites use the Cobblemon fallback.
     */
    private static Method resolveCobbleNavDrawPokemonMethod() {
        if (drawPokemonMethodResolved) {
            return cobbleNavDrawPokemonMethod;
        }
        drawPokemonMethodResolved = true;
        try {
            Class<?> renderUtilsClass = Class.forName("com.metacontent.cobblenav.client.gui.util.RenderUtilsKt");
            cobbleNavDrawPokemonMethod = renderUtilsClass.getMethod(
                    "drawPokemon",
                    PoseStack.class,
                    RenderablePokemon.class,
                    float.class,
                    float.class,
                    float.class,
                    float.class,
                    PosableState.class,
                    PoseType.class,
                    float.class,
                    Quaternionf.class,
                    boolean.class
            );
        } catch (ReflectiveOperationException ignored) {
            cobbleNavDrawPokemonMethod = null;
        }
        return cobbleNavDrawPokemonMethod;
    }

    private static void invokeBlur(Method blur, GuiGraphics graphics, int x1, int y1, int x2, int y2, float squashX, float squashY) {
        // Empty or inverted rectangles are skipped, which happens when the window reaches the
        // screen edge on that side.
        if (x1 >= x2 || y1 >= y2) {
            return;
        }
        try {
            blur.invoke(null, graphics, x1, y1, x2, y2, squashX, squashY);
        } catch (ReflectiveOperationException ignored) {
            // Leave the area unblurred if CobbleNav's helper cannot be called.
        }
    }

    /**
     * The scroll region starts at a fixed 140 px below the window top and ends at the body's
     * bottom limit, wherever the header ended this frame.
     */
    private boolean isInDetailPanel(Layout layout, double mouseX, double mouseY) {
        return mouseX >= layout.detailLeft()
                && mouseX <= layout.detailRight()
                && mouseY >= layout.top() + 140
                && mouseY <= layout.bottom() - 14;
    }

    private String trim(Font font, String text, int maxWidth) {
        return font.plainSubstrByWidth(text, maxWidth);
    }

    /**
     * Centres a window of at most 560 by 360 px while leaving at least 30 px on each side. On an
     * 854 by 480 screen this gives left 147 and top 60.
     */
    private Layout layout() {
        int windowWidth = Math.min(560, this.width - 60);
        int windowHeight = Math.min(360, this.height - 60);
        int left = (this.width - windowWidth) / 2;
        int top = (this.height - windowHeight) / 2;
        return new Layout(left, top, windowWidth, windowHeight);
    }

    /**
     * Derived edges: the list is fixed at 180 px from left + 10, the detail panel spans from 10 px
     * after it to 10 px before the right edge, and the search box sits 14 px in from the right.
     */
    private record Layout(int left, int top, int width, int height) {
        private int right() {
            return this.left + this.width;
        }

        private int bottom() {
            return this.top + this.height;
        }

        private int listLeft() {
            return this.left + 10;
        }

        private int listWidth() {
            return 180;
        }

        private int listRight() {
            return this.listLeft() + this.listWidth();
        }

        private int detailLeft() {
            return this.listRight() + 10;
        }

        private int detailRight() {
            return this.right() - 10;
        }

        private int searchWidth() {
            return 150;
        }

        private int searchX() {
            return this.right() - this.searchWidth() - 14;
        }

        private int searchY() {
            return this.top + 10;
        }

        private int listTop() {
            return this.top + 36;
        }

        private int listBottom() {
            return this.bottom() - 12;
        }

        private int listHeight() {
            return this.listBottom() - this.listTop();
        }
    }

    private record ChainEntry(String speciesId, String displayName) {
    }

    /**
     * The bounds test is inclusive on all four edges.
     */
    private record EvolutionClickTarget(String speciesId, int x, int y, int width, int height) {
        private boolean contains(double mouseX, double mouseY) {
            return mouseX >= this.x && mouseX <= this.x + this.width && mouseY >= this.y && mouseY <= this.y + this.height;
        }
    }

    /**
     * Background is nullable; null means the line gets no highlight band.
     */
    private record Line(Component text, int color, int indent, Integer background) {
        /**
         * An empty line takes one 12 px row, separating evolution and spawn groups.
         */
        private static Line spacer() {
            return new Line(Component.empty(), TEXT, 0, null);
        }
    }

    private record WrappedLine(List<FormattedCharSequence> parts, int color, int indent, Integer background) {
        private int height() {
            // Each wrapped part takes 12 px, and at least one row is counted even when parts is
            // empty.
            return Math.max(1, this.parts.size()) * 12;
        }
    }

    /**
     * The height passed in sets the scroll area, y0 is its top, and each row is 30 px tall.
     */
    private final class SpeciesList extends ObjectSelectionList<SpeciesList.Entry> {
        private SpeciesList(Minecraft minecraft, int width, int height, int y0, int y1, int itemHeight) {
            super(minecraft, width, height, y0, itemHeight);
        }

        /**
         * Entries are rebuilt from scratch on every search, so the selection must be set again
         * afterwards.
         */
        private void replaceEntries(List<SpawnSearchIndex.SpeciesEntry> species) {
            this.clearEntries();
            for (SpawnSearchIndex.SpeciesEntry entry : species) {
                this.addEntry(new Entry(entry));
            }
        }

        /**
         * Matches by species id, not by object identity; if the species is not in the current
         * results nothing changes.
         */
        private void setSelectedEntry(SpawnSearchIndex.SpeciesEntry species) {
            for (Entry child : this.children()) {
                if (child.species.speciesId().equals(species.speciesId())) {
                    this.setSelected(child);
                    // Scrolls the list so a species picked elsewhere, such as from an evolution
                    // sprite, is visible.
                    this.centerScrollOn(child);
                    return;
                }
            }
        }

        @Override
        protected int getScrollbarPosition() {
            // The scrollbar sits 6 px inside the list's right edge, matching the 10 px row-width
            // inset below.
            return this.getRight() - 6;
        }

        @Override
        public int getRowWidth() {
            return this.width - 10;
        }

        private final class Entry extends ObjectSelectionList.Entry<Entry> {
            private final SpawnSearchIndex.SpeciesEntry species;

            private Entry(SpawnSearchIndex.SpeciesEntry species) {
                this.species = species;
            }

            /**
             * Selected rows get the light SELECT fill with dark text; hovered rows get a
             * translucent tint; others get no fill and white text.
             */
            @Override
            public void render(GuiGraphics graphics, int index, int y, int x, int width, int height, int mouseX, int mouseY, boolean hovered, float partialTick) {
                boolean selected = SpeciesList.this.getSelected() == this;
                int background = selected ? SELECT : (hovered ? 0x3348E0C4 : 0x00000000);
                // A zero colour means no fill, so the fill call is skipped.
                if (background != 0) {
                    graphics.fill(x, y, x + width, y + height - 1, background);
                }

                SpawnSearchScreen.this.drawPokemonProfile(graphics, this.species.speciesId(), x + 4, y + 1, 22);
                graphics.drawString(SpawnSearchScreen.this.font, this.species.displayName(), x + 32, y + 8, selected ? TEXT : WHITE, false);
            }

            @Override
            public boolean mouseClicked(double mouseX, double mouseY, int button) {
                // Sets the list highlight and the screen selection together and resets the detail
                // scroll, without re-centring, because the row clicked is already on screen.
                SpeciesList.this.setSelected(this);
                SpawnSearchScreen.this.selectedSpecies = this.species;
                SpawnSearchScreen.this.detailScroll = 0.0d;
                return true;
            }

            @Override
            public Component getNarration() {
                return Component.literal(this.species.displayName());
            }
        }
    }
}
