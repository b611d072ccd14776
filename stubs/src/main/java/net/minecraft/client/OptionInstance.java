// Stand-in for Minecraft's OptionInstance.
package net.minecraft.client;

public final class OptionInstance<T> {
    private T value;
    public OptionInstance(T initial) { value = initial; }
    public T get() { return value; }
    /**
     * Stores any value unchecked; Minecraft validates it and runs a change callback.
     */
    public void set(T value) { this.value = value; }
}
