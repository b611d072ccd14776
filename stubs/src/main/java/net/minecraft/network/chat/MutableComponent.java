// Stand-in for Minecraft's MutableComponent.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.locale.Language;
import net.minecraft.util.FormattedCharSequence;

public final class MutableComponent implements Component {
    private final String text, key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;
    MutableComponent(String text, String key, Object[] args) { this.text = text; this.key = key; this.args = args; }
    private String ownText() {
        if (key == null) return text;
        String pattern = Language.getInstance().getOrDefault(key);
        try {
            // String.format also accepts specifiers other than %s and %n$s, which Minecraft's
            // translations reject.
            return String.format(pattern, Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : a).toArray());
        } catch (IllegalFormatException e) { return pattern; }
    }
    @Override public String getString() {
        StringBuilder out = new StringBuilder(ownText());
        siblings.forEach(s -> out.append(s.getString()));
        return out.toString();
    }
    @Override public FormattedCharSequence getVisualOrderText() {
        List<FormattedCharSequence> parts = new ArrayList<>(List.of(FormattedCharSequence.forward(ownText(), style)));
        // Siblings don't inherit this component's style here, unlike Minecraft.
        siblings.forEach(s -> parts.add(s.getVisualOrderText()));
        return FormattedCharSequence.composite(parts.toArray(FormattedCharSequence[]::new));
    }
    public MutableComponent append(String literal) { return append(Component.literal(literal)); }
    public MutableComponent append(Component sibling) { siblings.add(sibling); return this; }
    public MutableComponent withStyle(UnaryOperator<Style> change) { style = change.apply(style); return this; }
}
