// Stand-in for Minecraft's Options: the client options the project reads, at vanilla's defaults.
package net.minecraft.client;

public final class Options {
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    private final OptionInstance<Double> notificationDisplayTime = new OptionInstance<>(1.0);

    public OptionInstance<Integer> fov() {
        return fov;
    }

    public OptionInstance<Double> notificationDisplayTime() {
        return notificationDisplayTime;
    }
}
