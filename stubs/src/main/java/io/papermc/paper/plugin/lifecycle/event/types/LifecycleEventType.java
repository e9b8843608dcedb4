// Stand-in for Paper's LifecycleEventType.
package io.papermc.paper.plugin.lifecycle.event.types;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEvent;

/**
 * Identifies a lifecycle event for owners of type O. Types are compared by identity.
 */
public class LifecycleEventType<O, E extends LifecycleEvent> {

    private final String name;

    public LifecycleEventType(String name) {
        this.name = name;
    }
}
