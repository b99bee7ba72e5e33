// Stand-in for Fabric API (not served by any registry here): an event that mods listen to.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();
    private final Function<List<T>, T> invokerFactory;

    /** The factory makes one listener that calls every registered one in turn. */
    public Event(Function<List<T>, T> invokerFactory) {
        this.invokerFactory = invokerFactory;
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    /** For the host: fires the event to every listener registered so far. */
    public T invoker() {
        return invokerFactory.apply(List.copyOf(listeners));
    }
}
