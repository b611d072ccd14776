// Stand-in for Fabric API's EventFactory: makes array-backed events.
package net.fabricmc.fabric.api.event;

import java.util.function.Function;

/** Creates events. */
public final class EventFactory {
    private EventFactory() {}

    /** An event whose invoker {@code invokerFactory} builds over the current listeners. */
    public static <T> Event<T> createArrayBacked(final Class<? super T> type, final Function<T[], T> invokerFactory) {
        return new Event<>(type, invokerFactory);
    }
}
