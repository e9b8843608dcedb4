// Stand-in for Paper's org.bukkit.plugin.ServicesManager: providers by service class, highest priority first.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ServicesManager {

    private final List<RegisteredServiceProvider<?>> providers = new ArrayList<>();

    /**
     * Fires no ServiceRegisterEvent, unlike Bukkit.
     */
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        providers.add(new RegisteredServiceProvider<>(service, provider, plugin, priority));
        providers.sort(Comparator.comparing((RegisteredServiceProvider<?> r) -> r.getPriority()).reversed());
    }

    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        for (RegisteredServiceProvider<?> r : providers) {
            if (r.getService() == service) return (RegisteredServiceProvider<T>) r;
        }
        return null;
    }

    public <T> T load(Class<T> service) {
        RegisteredServiceProvider<T> r = getRegistration(service);
        return r == null ? null : r.getProvider();
    }

    /**
     * Fires no ServiceUnregisterEvent, unlike Bukkit.
     */
    public void unregisterAll(Plugin plugin) {
        providers.removeIf(r -> r.getPlugin() == plugin);
    }
}
