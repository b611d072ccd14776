package dev.calbevel.armalib.platform.client.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** The listeners of one event, called in the order they registered. */
public final class Event<T> {
    /**
     * Copy-on-write lets a listener register during fire() without an error; a listener added that
     * way is first called on the next fire.
     */
    private final List<T> listeners = new CopyOnWriteArrayList<>();

    public void register(T listener) { listeners.add(listener); }

    /** Calls {@code call} with every listener; the platform fires the event through this. */
    public void fire(Consumer<? super T> call) { listeners.forEach(call); }
}
