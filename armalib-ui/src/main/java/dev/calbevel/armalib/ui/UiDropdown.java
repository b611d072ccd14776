package dev.calbevel.armalib.ui;

/** The hooks a {@link UiScreen} calls so an open dropdown list draws on top and takes input first; none opens yet. */
final class UiDropdown {
    private UiDropdown() {}

    /**
     * Every hook does nothing. The click, scroll and key hooks return false, so the screen handles
     * each event itself.
     */
    static void screenInit(UiScreen screen) {}

    static void drawList(UiScreen screen, UiGraphics g, int mouseX, int mouseY) {}

    static boolean clickList(UiScreen screen, double x, double y) { return false; }

    static boolean scrollList(UiScreen screen, double scrollY) { return false; }

    static boolean keyList(UiScreen screen, int keyCode) { return false; }

    static void closeAny() {}
}
