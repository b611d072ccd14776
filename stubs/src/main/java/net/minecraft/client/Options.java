// Stand-in for Minecraft's Options.
package net.minecraft.client;

public record Options(OptionInstance<Integer> fov, OptionInstance<Double> notificationDisplayTime) {
    public Options() { this(new OptionInstance<>(70), new OptionInstance<>(1.0)); }
}
