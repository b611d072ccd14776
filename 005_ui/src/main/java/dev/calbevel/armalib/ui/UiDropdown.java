package dev.calbevel.armalib.ui;

/**
 * The dropdown hooks a {@link UiScreen} calls so an open list would draw over everything and take
 * input first. Nothing opens a list yet, so none draws or consumes input.
 */
final class UiDropdown {
    private UiDropdown() {
    }

    /** A new screen starts with no list open. */
    static void screenInit(UiScreen screen) {
    }

    static void drawList(UiScreen screen, UiGraphics g, int mouseX, int mouseY) {
    }

    static boolean clickList(UiScreen screen, double x, double y) {
        return false;
    }

    static boolean scrollList(UiScreen screen, double scrollY) {
        return false;
    }

    static boolean keyList(UiScreen screen, int keyCode) {
        return false;
    }

    /** Closes the open list, of which there is none. */
    static void closeAny() {
    }
}
