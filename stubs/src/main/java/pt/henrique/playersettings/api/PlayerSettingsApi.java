// Replacement for PlayerSettings' API service: per-player language and setting values, in memory.
package pt.henrique.playersettings.api;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;

public class PlayerSettingsApi {

    private final Map<UUID, String> languages = new ConcurrentHashMap<>();
    private final Map<UUID, Map<String, String>> values = new ConcurrentHashMap<>();
    /** Registered settings by full key ("category.id"), with their defaults. */
    private final Map<String, String> defaults = new ConcurrentHashMap<>();

    /** The player's chosen language, or null when the player chose none. */
    public String getLanguage(UUID player) { return languages.get(player); }

    public void setLanguage(UUID player, String language) { languages.put(player, language); }

    public void set(UUID player, String fullKey, String value) {
        values.computeIfAbsent(player, k -> new ConcurrentHashMap<>()).put(fullKey, value);
    }

    public void registerCategory(String id, Material icon, int slot) {}

    public void registerToggle(String category, String id, boolean defaultValue, Material icon, int slot) {
        defaults.put(category + "." + id, String.valueOf(defaultValue));
    }

    public void registerEnum(String category, String id, String defaultValue, List<?> options, Material icon, int slot) {
        defaults.put(category + "." + id, defaultValue);
    }

    public void unregisterAll(String category) {
        defaults.keySet().removeIf(key -> key.startsWith(category + "."));
    }

    public boolean getBoolean(UUID player, String fullKey, boolean defaultValue) {
        return Boolean.parseBoolean(getString(player, fullKey, String.valueOf(defaultValue)));
    }

    /** The player's value, else the registered default, else the default asked for. */
    public String getString(UUID player, String fullKey, String defaultValue) {
        String value = values.getOrDefault(player, Map.of()).get(fullKey);
        return value != null ? value : defaults.getOrDefault(fullKey, defaultValue);
    }
}
