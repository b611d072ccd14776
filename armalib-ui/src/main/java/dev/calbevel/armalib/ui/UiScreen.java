package dev.calbevel.armalib.ui;

import dev.calbevel.armalib.core.ui.Theme;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * A screen built from {@link UiGraphics} and {@link UiDraw}. It paints its own backdrop rather than
 * blurring the world, carries a header bar with an icon and title, and provides the panel geometry.
 *
 * <p>Subclasses work in panel coordinates. {@link #panelX()} and {@link #panelY()} give the panel's
 * origin.
 */
public abstract class UiScreen extends Screen {
    public static final int HEADER_HEIGHT = 24;
    public static final int PADDING = 12;
    public static final double CORNER = 5;

    private final UiIcon icon;
    protected final Theme theme;
    protected final Screen parent;

    protected final int panelWidth;
    protected final int panelHeight;

    protected UiScreen(Component title, UiIcon icon, Theme theme, Screen parent, int panelWidth, int panelHeight) {
        super(title);
        this.icon = icon;
        this.theme = theme;
        this.parent = parent;
        this.panelWidth = panelWidth;
        this.panelHeight = panelHeight;
    }

    public Theme theme() {
        return theme;
    }

    protected int panelW() {
        // Leaves at least 4 px on each side once centred; a 300 px wide screen clamps a 400 px
        // panel to 292 px at x = 4.
        return Math.min(panelWidth, width - 8);
    }

    protected int panelH() {
        return Math.min(panelHeight, height - 8);
    }

    protected int panelX() {
        return (width - panelW()) / 2;
    }

    protected int panelY() {
        // The header never starts less than 4 px from the top of the screen.
        return Math.max(4, (height - panelH()) / 2);
    }

    /** The first y of the body, a small gap below the header. */
    protected int bodyY() {
        return panelY() + HEADER_HEIGHT + 8;
    }

    protected int left() {
        return panelX() + PADDING;
    }

    protected int right() {
        return panelX() + panelW() - PADDING;
    }

    protected int bottom() {
        return panelY() + panelH() - PADDING;
    }

    @Override
    protected final void init() {
        super.init();
        UiDropdown.screenInit(this);
        build();
        // Added after build(), so the close button is the last widget. 16 px tall at y + 4, it
        // sits centred in the 24 px header.
        addRenderableWidget(new UiButton(theme, panelX() + panelW() - 22, panelY() + 4, 16, 16, UiButton.Look.ICON, this::onClose)
                .icon(UiIcon.CLOSE)
                .iconSize(9)
                .tooltip(Component.translatable("armalib_ui.close")));
    }

    protected abstract void build();

    /**
     * Paints the panel's own content over the backdrop. Widgets are rendered afterwards, so drawing
     * a control here paints it underneath itself.
     */
    protected void drawContent(UiGraphics g, int mouseX, int mouseY, float partialTick) {
    }

    /** Paints over widgets, for overlays. */
    protected void drawOver(UiGraphics g, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor raw, int mouseX, int mouseY, float partialTick) {
        UiGraphics g = UiGraphics.of(raw);
        g.fill(0, 0, width, height, theme.backdrop());
        drawFrame(g, theme, panelX(), panelY(), panelW(), panelH());
        UiDraw.icon(g, icon, panelX() + 9, panelY() + 6, 12, theme.accent());
        // The icon takes the first 27 px and the close button the right edge, so the title is cut
        // to 60 px less than the panel.
        g.text(font, UiText.ellipsize(font, title.getString(), panelW() - 60), panelX() + 27, panelY() + 8, theme.text());
        drawContent(g, mouseX, mouseY, partialTick);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor raw, int mouseX, int mouseY, float partialTick) {
        // Widgets are drawn by super first, so overlays and an open dropdown list paint above
        // every control.
        super.extractRenderState(raw, mouseX, mouseY, partialTick);
        UiGraphics g = UiGraphics.of(raw);
        drawOver(g, mouseX, mouseY, partialTick);
        UiDropdown.drawList(this, g, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // An open dropdown list gets the click first.
        if (UiDropdown.clickList(this, event.x(), event.y())) return true;
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // An open dropdown list takes the scroll first.
        if (UiDropdown.scrollList(this, scrollY)) return true;
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // An open dropdown list takes the key first.
        if (UiDropdown.keyList(this, event.key())) return true;
        return super.keyPressed(event);
    }

    @Override
    public void removed() {
        // Closes any dropdown list before the screen goes, so none stays open after it.
        UiDropdown.closeAny();
        super.removed();
    }

    /**
     * Draws the standard panel: a rounded body, a header that joins it flush and a hairline
     * beneath the header. Public so screens that paint their own composite section still wear
     * the same frame.
     */
    public static void drawFrame(UiGraphics g, Theme theme, int x, int y, int width, int height) {
        UiDraw.roundRect(g, x, y, width, height, CORNER, theme.panel());
        UiDraw.roundTop(g, x, y, width, HEADER_HEIGHT, CORNER, theme.header());
        // The hairline is the header's last row, y + 23, so it lies inside the header.
        g.fill(x, y + HEADER_HEIGHT - 1, x + width, y + HEADER_HEIGHT, theme.border());
    }

    public void onClose() {
        // minecraft is null until the screen has been shown.
        if (minecraft != null) minecraft.setScreen(parent);
    }

    // This is a panel over the world, not a menu that owns it.
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    // ----- Conveniences for body content -----

    /** Draws a section heading. */
    protected void heading(UiGraphics g, Component label, int x, int y, int right) {
        UiText.heading(g, font, theme, label, x, y, right);
    }

    protected int paragraph(UiGraphics g, Component text, int x, int y, int maxWidth, int maxLines, int argb) {
        return UiText.paragraph(g, font, text, x, y, maxWidth, maxLines, argb);
    }

    /** Wraps a field in a bordered box. */
    public static void fieldBox(UiGraphics g, Theme theme, EditBox field) {
        // These offsets match field(): a field built at (x, y, w) gets a box exactly at x, y, w
        // wide and 18 high.
        int x = field.getX() - 6;
        int y = field.getY() - 5;
        int w = field.getWidth() + 12;
        int h = field.getHeight() + 8;
        UiDraw.roundRect(g, x, y, w, h, 4, field.isFocused() ? theme.accent() : theme.border());
        // Inset by 1 px, so a 1 px ring shows, in accent while focused.
        UiDraw.roundRect(g, x + 1, y + 1, w - 2, h - 2, 3, field.isActive() ? theme.surface() : theme.panel());
    }

    /** A text field without vanilla's skin, for use inside a {@link #fieldBox}. */
    protected EditBox field(int x, int y, int width, Component name) {
        EditBox field = new EditBox(font, x + 6, y + 5, width - 12, 10, name);
        field.setBordered(false);
        field.setTextColor(theme.text());
        field.setTextColorUneditable(theme.dim());
        return field;
    }

    public static boolean inside(double mouseX, double mouseY, double x, double y, double w, double h) {
        // Left and top edges count as inside; right and bottom edges do not.
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }
}
