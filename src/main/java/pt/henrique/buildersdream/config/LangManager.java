/*
 * Loads per-locale message tables from YAML files in the plugin's lang folder and turns message
 * keys into MiniMessage components for a given player. reload rebuilds the shared locales map,
 * layering each user file over the bundled resource of the same name. Lookups take the player's
 * language from PlayerSettingsHook, fall back to the default locale and finally to the key itself.
 * Placeholders are substituted in the raw string before MiniMessage parsing, and send and
 * sendActionBar deliver the result to the player.
 */
package pt.henrique.buildersdream.config;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

import pt.henrique.buildersdream.BuildersDream;
import pt.henrique.buildersdream.hook.PlayerSettingsHook;

public class LangManager {

    private static final MiniMessage MINI = MiniMessage.miniMessage();

    private final BuildersDream plugin;
    private final PlayerSettingsHook settingsHook;
    private final Logger logger;
    /**
     * Maps a locale name, such as en_US, to its key-to-text map; the whole map is rebuilt from
     * scratch on every reload.
     */
    private final Map<String, Map<String, String>> locales = new HashMap<>();

    private String defaultLocale;

    public LangManager(BuildersDream plugin, PlayerSettingsHook settingsHook) {
        this.plugin = plugin;
        this.settingsHook = settingsHook;
        this.logger = plugin.getLogger();
        reload();
    }

    public void reload() {
        locales.clear();
        // Read from the plugin configuration directly, not through ConfigManager.
        defaultLocale = plugin.getConfig().getString("language", "pt_PT");

        // Create lang folder and save defaults
        File langDir = new File(plugin.getDataFolder(), "lang");
        if (!langDir.exists()) langDir.mkdirs();

        String[] defaultLangs = {"en_US", "pt_PT", "fr_FR"};
        for (String lang : defaultLangs) {
            File langFile = new File(langDir, lang + ".yml");
            if (!langFile.exists()) {
                // A bundled file is copied only when no file of that name exists, so edits to an
                // existing file survive reloads. The false argument keeps the same guarantee.
                plugin.saveResource("lang/" + lang + ".yml", false);
            }
        }

        // Load all locale files
        File[] files = langDir.listFiles((dir, name) -> name.endsWith(".yml"));
        if (files != null) {
            for (File file : files) {
                // The locale name comes from the file name, so de_DE.yml registers as de_DE even
                // when no bundled resource has that name.
                String locale = file.getName().replace(".yml", "");
                Map<String, String> messages = loadLocaleFile(file, locale);
                locales.put(locale, messages);
                logger.info("Loaded language: " + locale + " (" + messages.size() + " keys)");
            }
        }

        if (!locales.containsKey(defaultLocale)) {
            logger.warning("Default language '" + defaultLocale + "' not found! Falling back to pt_PT.");
            defaultLocale = "pt_PT";
        }
    }

    private Map<String, String> loadLocaleFile(File file, String locale) {
        Map<String, String> messages = new HashMap<>();

        // Load embedded defaults
        InputStream embedded = plugin.getResource("lang/" + locale + ".yml");
        if (embedded != null) {
            YamlConfiguration defaults = YamlConfiguration.loadConfiguration(
                    new InputStreamReader(embedded, StandardCharsets.UTF_8));
            // Only top-level keys are read, because getKeys is called with false.
            for (String key : defaults.getKeys(false)) {
                messages.put(key, defaults.getString(key, ""));
            }
        }

        // User file overrides defaults
        YamlConfiguration userConfig = YamlConfiguration.loadConfiguration(file);
        // The user file is loaded second, so a key present in both the bundled resource and the
        // user file takes the user's text.
        for (String key : userConfig.getKeys(false)) {
            messages.put(key, userConfig.getString(key, ""));
        }

        return messages;
    }

    /**
     * Get a raw (serialized) message string for a player.
     */
    public String getRaw(Player player, String key) {
        String locale = getPlayerLocale(player);
        Map<String, String> messages = locales.getOrDefault(locale, locales.get(defaultLocale));
        String raw = messages != null ? messages.get(key) : null;

        // Fallback to default locale
        if (raw == null && !locale.equals(defaultLocale)) {
            Map<String, String> defaults = locales.get(defaultLocale);
            raw = defaults != null ? defaults.get(key) : null;
        }

        // Returning the key itself makes a missing message show up as its key instead of failing.
        return raw != null ? raw : key;
    }

    /**
     * Get a raw message with placeholders replaced.
     */
    public String getRaw(Player player, String key, String... replacements) {
        String raw = getRaw(player, key);
        // Auto-replace {prefix}
        if (raw.contains("{prefix}")) {
            // This call resolves to the two-argument getRaw, not this varargs overload, so it does
            // not recurse. Because the prefix is inserted first, the pair replacements below also
            // apply inside the prefix text.
            raw = raw.replace("{prefix}", getRaw(player, "prefix"));
        }
        // Replacements are read as placeholder/value pairs, for example "{cost}", "50000". A
        // trailing unpaired element is ignored.
        for (int i = 0; i + 1 < replacements.length; i += 2) {
            raw = raw.replace(replacements[i], replacements[i + 1]);
        }
        return raw;
    }

    /**
     * Get a MiniMessage Component for a player.
     */
    public Component get(Player player, String key, String... replacements) {
        // Parsing happens after substitution, so any tags inside replacement values are parsed as
        // markup too.
        return MINI.deserialize(getRaw(player, key, replacements));
    }

    /**
     * Send a localized message to a player.
     */
    public void send(Player player, String key, String... replacements) {
        player.sendMessage(get(player, key, replacements));
    }

    /**
     * Send a localized message to the action bar.
     */
    public void sendActionBar(Player player, String key, String... replacements) {
        player.sendActionBar(get(player, key, replacements));
    }

    private String getPlayerLocale(Player player) {
        if (player != null && settingsHook.isAvailable()) {
            String locale = settingsHook.getLanguage(player.getUniqueId());
            // If the hook reports a language that has no loaded file, the lookup falls through to
            // the default locale.
            if (locale != null && locales.containsKey(locale)) return locale;
        }
        return defaultLocale;
    }

    public String getDefaultLocale() { return defaultLocale; }
}
