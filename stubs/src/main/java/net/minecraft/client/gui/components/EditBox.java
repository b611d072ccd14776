// Stand-in for Minecraft's EditBox.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int textColor = 0xFFE0E0E0;
    private Component hint;
    private Consumer<String> responder;
    public EditBox(Font font, int x, int y, int width, int height, Component message) { super(x, y, width, height, message); this.font = font; }
    public String getValue() { return value; }
    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }
    public void setMaxLength(int maxLength) { this.maxLength = maxLength; }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    public void setHint(Component hint) { this.hint = hint; }
    /**
     * Bordering and the uneditable text color are ignored here, while Minecraft uses both.
     */
    public void setBordered(boolean bordered) {}
    public void setTextColor(int argb) { textColor = argb; }
    public void setTextColorUneditable(int argb) {}
    /**
     * Typing always appends at the end, with no cursor or character filter, unlike Minecraft's
     * EditBox, which inserts at the cursor.
     */
    @Override public boolean charTyped(CharacterEvent event) { setValue(value + Character.toString(event.codepoint())); return true; }
    @Override public boolean keyPressed(KeyEvent event) {
        if (event.key() != 259 || value.isEmpty()) return false;
        setValue(value.substring(0, value.length() - 1));
        return true;
    }
    @Override protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        boolean showHint = value.isEmpty() && hint != null && !isFocused();
        String shown = showHint ? hint.getString() : value.substring(Math.max(0, value.length() - width / font.width(" ")));
        graphics.text(font, shown, getX(), getY(), showHint ? 0xFF808080 : textColor);
    }
}
