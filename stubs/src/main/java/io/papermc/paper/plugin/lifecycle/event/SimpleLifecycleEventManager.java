// Stand-in for Paper's lifecycle event manager implementation.
package io.papermc.paper.plugin.lifecycle.event;

import io.papermc.paper.plugin.lifecycle.event.handler.LifecycleEventHandler;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps handlers per event type and runs them, in registration order, when that type is fired.
 */
public class SimpleLifecycleEventManager<O> implements LifecycleEventManager<O> {

    private final Map<LifecycleEventType<?, ?>, List<LifecycleEventHandler<?>>> handlers = new HashMap<>();

    @Override
    public <E extends LifecycleEvent> void registerEventHandler(
            LifecycleEventType<? super O, ? extends E> eventType, LifecycleEventHandler<? super E> handler) {
        handlers.computeIfAbsent(eventType, type -> new ArrayList<>()).add(handler);
    }

    @SuppressWarnings("unchecked")
    public <E extends LifecycleEvent> void fire(LifecycleEventType<?, E> type, E event) {
        // A handler registered for this type accepts its event type or a supertype of it.
        for (LifecycleEventHandler<?> handler : handlers.getOrDefault(type, List.of())) {
            ((LifecycleEventHandler<? super E>) handler).run(event);
        }
    }
}
