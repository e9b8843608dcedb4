// Stand-in for Paper's org.bukkit.plugin.java.JavaPlugin: a plugin's data folder, config, resources,
// logger, meta and lifecycle manager, set up by the stand-in server before onEnable.
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.configuration.PluginMeta;
import io.papermc.paper.plugin.lifecycle.event.SimpleLifecycleEventManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

    private Server server;
    private PluginMeta meta;
    private File dataFolder;
    private ClassLoader classLoader;
    private Logger logger;
    private FileConfiguration config;
    private final SimpleLifecycleEventManager<Plugin> lifecycleManager = new SimpleLifecycleEventManager<>();

    /** Called by the server once, before onEnable. */
    public final void init(Server server, PluginMeta meta, File dataFolder, ClassLoader classLoader, Logger logger) {
        this.server = server;
        this.meta = meta;
        this.dataFolder = dataFolder;
        this.classLoader = classLoader;
        this.logger = logger;
    }

    public void onEnable() {}

    public void onDisable() {}

    @Override
    public String getName() { return meta.getName(); }
    @Override
    public Logger getLogger() { return logger; }
    @Override
    public File getDataFolder() { return dataFolder; }
    public Server getServer() { return server; }
    public PluginMeta getPluginMeta() { return meta; }
    public SimpleLifecycleEventManager<Plugin> getLifecycleManager() { return lifecycleManager; }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        // Sets no defaults from the embedded config.yml, unlike Paper.
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false);
    }

    public InputStream getResource(String filename) {
        return classLoader.getResourceAsStream(filename);
    }

    public void saveResource(String resourcePath, boolean replace) {
        File out = new File(dataFolder, resourcePath);
        try (InputStream in = getResource(resourcePath)) {
            if (in == null) {
                throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
            }
            // An existing file is kept silently, while Paper logs a warning.
            if (out.exists() && !replace) return;
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // Paper logs this failure instead of throwing.
            throw new IllegalStateException("Could not save " + out, e);
        }
    }
}
