// Stand-in for Paper's LifecycleEvent.
package io.papermc.paper.plugin.lifecycle.event;

/**
 * Marks an event of the plugin lifecycle.
 */
public interface LifecycleEvent {
}
