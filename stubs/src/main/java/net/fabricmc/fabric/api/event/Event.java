// Stand-in for Fabric API's Event: the listeners of one callback type, all reached through one invoker.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Objects;
import java.util.function.Function;

/** A callback event; {@link #invoker()} calls every registered listener. */
public final class Event<T> {

    private final Function<T[], T> invokerFactory;
    private T[] handlers;
    private volatile T invoker;

    @SuppressWarnings("unchecked")
    Event(final Class<? super T> type, final Function<T[], T> invokerFactory) {
        this.invokerFactory = invokerFactory;
        this.handlers = (T[]) Array.newInstance(type, 0);
        this.invoker = invokerFactory.apply(handlers);
    }

    /** The callback that calls every listener in registration order. */
    public T invoker() {
        return invoker;
    }

    /** Adds a listener. */
    public synchronized void register(final T listener) {
        handlers = Arrays.copyOf(handlers, handlers.length + 1);
        handlers[handlers.length - 1] = Objects.requireNonNull(listener, "listener");
        invoker = invokerFactory.apply(handlers);
    }
}
