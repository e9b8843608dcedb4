/*
 * Boots and shuts down the plugin: onEnable builds the managers, hooks and listeners in dependency
 * order and hands each one the objects it needs, and onDisable tears them down again.
 * Configuration and the two hooks come first. Language, economy and the database follow, and the
 * database's contents fill the block tracker before the service manager loads its services and
 * starts its repeating task. Listeners, the command tree and the public API are registered last,
 * once everything they reference exists. Some listener methods are passed back into the service
 * manager as callbacks after both objects are built.
 */
package pt.henrique.buildersdream;

import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

import pt.henrique.buildersdream.api.BuildersDreamApi;
import pt.henrique.buildersdream.api.BuildersDreamApiImpl;
import pt.henrique.buildersdream.command.BuilderCommand;
import pt.henrique.buildersdream.config.ConfigManager;
import pt.henrique.buildersdream.config.LangManager;
import pt.henrique.buildersdream.economy.EconomyManager;
import pt.henrique.buildersdream.gui.GuiListener;
import pt.henrique.buildersdream.hook.CombatLogHook;
import pt.henrique.buildersdream.hook.PlayerSettingsHook;
import pt.henrique.buildersdream.listener.BlockProtectionListener;
import pt.henrique.buildersdream.listener.CombatFlyListener;
import pt.henrique.buildersdream.listener.ItemProtectionListener;
import pt.henrique.buildersdream.listener.MenuItemListener;
import pt.henrique.buildersdream.listener.MobTargetListener;
import pt.henrique.buildersdream.listener.PickBlockListener;
import pt.henrique.buildersdream.listener.PlayerProtectionListener;
import pt.henrique.buildersdream.listener.SearchInputListener;
import pt.henrique.buildersdream.listener.ServiceLifecycleListener;
import pt.henrique.buildersdream.manager.BlockTracker;
import pt.henrique.buildersdream.manager.RecentBlocksManager;
import pt.henrique.buildersdream.manager.ServiceManager;
import pt.henrique.buildersdream.model.BlockCategory;
import pt.henrique.buildersdream.storage.DatabaseManager;

public class BuildersDream extends JavaPlugin {

    private ConfigManager configManager;
    private LangManager langManager;
    private EconomyManager economyManager;
    private DatabaseManager databaseManager;
    private ServiceManager serviceManager;
    private BlockTracker blockTracker;
    private RecentBlocksManager recentBlocksManager;
    private PlayerSettingsHook playerSettingsHook;
    private CombatLogHook combatLogHook;
    /**
     * Kept as a field, unlike the other listeners, because onDisable must stop its combat-check
     * task. Every field here stays null if onEnable throws before assigning it, which is why
     * onDisable null-checks them.
     */
    private CombatFlyListener combatFlyListener;

    @Override
    public void onEnable() {
        long start = System.currentTimeMillis();

        // Register plugin permissions
        registerPermissions();

        // Load configuration
        saveDefaultConfig();
        // saveDefaultConfig runs first so that getConfig() reads the file written to the data
        // folder on first start. The reload command later refreshes ConfigManager from the same
        // configuration.
        configManager = new ConfigManager(getConfig());

        // Init PlayerSettings hook and register its settings
        playerSettingsHook = new PlayerSettingsHook();
        // The hook is initialised and its settings registered before LangManager is built, because
        // LangManager receives this hook. onDisable undoes registerSettings with
        // unregisterSettings.
        playerSettingsHook.init(getLogger());
        playerSettingsHook.registerSettings();

        // Init CombatLog hook
        combatLogHook = new CombatLogHook();
        combatLogHook.init(getLogger());

        // Init language manager
        langManager = new LangManager(this, playerSettingsHook);

        // Init economy
        economyManager = new EconomyManager(this, configManager);

        // Init database
        databaseManager = new DatabaseManager(getDataFolder(), configManager);

        // Init block tracker (loads persisted state from DB)
        blockTracker = new BlockTracker(databaseManager);
        // The tracker is filled from the database before ServiceManager, the API and the block
        // protection listener receive it, so their first checks already see previously stored
        // blocks.
        blockTracker.loadFromDb();
        getLogger().info("[BlockTracker] Loaded " + blockTracker.getTrackedCount() + " tracked block(s).");

        // Warm up BlockCategory
        BlockCategory.warmUp();

        // Init recent blocks manager
        recentBlocksManager = new RecentBlocksManager();

        // Init service manager
        serviceManager = new ServiceManager(this, configManager, langManager, economyManager, databaseManager, blockTracker, playerSettingsHook, recentBlocksManager);
        // Stored services are loaded before the tick task starts, so the first tick works on the
        // restored set. onDisable reverses this by stopping the task before saving.
        serviceManager.loadActiveServices();
        serviceManager.startTickTask();

        // Register listeners
        getServer().getPluginManager().registerEvents(new ItemProtectionListener(this, serviceManager, blockTracker, langManager), this);
        getServer().getPluginManager().registerEvents(new BlockProtectionListener(this, blockTracker), this);
        getServer().getPluginManager().registerEvents(
            new PlayerProtectionListener(this, serviceManager, configManager, langManager, blockTracker, serviceManager.getDreamItemKey(), playerSettingsHook), this
        );
        combatFlyListener = new CombatFlyListener(this, serviceManager, combatLogHook, configManager, langManager);
        getServer().getPluginManager().registerEvents(combatFlyListener, this);
        combatFlyListener.startCombatCheckTask();
        // ServiceManager is built before this listener, so it cannot take the listener in its
        // constructor. It receives the listener's isFlyBlocked check here as a method reference
        // instead. MobTargetListener's clearHostileTargets is wired the same way below.
        serviceManager.setFlyBlockedCheck(combatFlyListener::isFlyBlocked);

        MobTargetListener mobTargetListener = new MobTargetListener(serviceManager, configManager);
        getServer().getPluginManager().registerEvents(mobTargetListener, this);
        serviceManager.setHostileTargetClearer(mobTargetListener::clearHostileTargets);
        getServer().getPluginManager().registerEvents(new PickBlockListener(serviceManager, configManager, langManager), this);
        getServer().getPluginManager().registerEvents(new ServiceLifecycleListener(this, serviceManager, langManager), this);

        // Register GUI/menu listeners
        GuiListener guiListener = new GuiListener(this, serviceManager, configManager, langManager, recentBlocksManager);
        getServer().getPluginManager().registerEvents(guiListener, this);
        // GuiListener is created first because the menu-item listener, the search-input listener
        // and the command all share this one instance.
        getServer().getPluginManager().registerEvents(new MenuItemListener(serviceManager, guiListener, langManager), this);
        getServer().getPluginManager().registerEvents(new SearchInputListener(this, guiListener), this);

        // Register commands
        new BuilderCommand(this, serviceManager, configManager, langManager, guiListener).register();

        // Register API
        BuildersDreamApi api = new BuildersDreamApiImpl(serviceManager, blockTracker);
        // Other plugins load this implementation through Bukkit's ServicesManager. unregisterAll
        // in onDisable removes it again.
        getServer().getServicesManager().register(BuildersDreamApi.class, api, this, ServicePriority.Normal);

        long elapsed = System.currentTimeMillis() - start;
        getLogger().info("BuildersDream v" + getPluginMeta().getVersion() + " enabled in " + elapsed + "ms.");
    }

    @Override
    public void onDisable() {
        // The tick task is stopped before services are saved. The database is closed only after
        // that save, since ServiceManager was given the same DatabaseManager.
        if (serviceManager != null) {
            serviceManager.stopTickTask();
            serviceManager.saveAllServices();
        }
        if (combatFlyListener != null) {
            combatFlyListener.stopCombatCheckTask();
        }
        if (databaseManager != null) {
            databaseManager.close();
        }
        if (playerSettingsHook != null) {
            playerSettingsHook.unregisterSettings();
        }
        getServer().getServicesManager().unregisterAll(this);
        getLogger().info("BuildersDream disabled.");
    }

    /**
     * These return null until onEnable has assigned the matching field.
     */
    public ConfigManager getConfigManager() { return configManager; }
    public LangManager getLangManager() { return langManager; }
    public ServiceManager getServiceManager() { return serviceManager; }
    public BlockTracker getBlockTracker() { return blockTracker; }

    /**
     * Both nodes are added in code. buildersdream.use defaults to everyone and buildersdream.admin
     * to operators, and BuilderCommand checks them at run time.
     */
    private void registerPermissions() {
        PluginManager pm = getServer().getPluginManager();
        registerPermission(pm, "buildersdream.use", PermissionDefault.TRUE,
            "Allows purchasing and using BuildersDream services");
        registerPermission(pm, "buildersdream.admin", PermissionDefault.OP,
            "Admin commands (reload, force-cancel, inspect)");
    }

    private void registerPermission(PluginManager pm, String node, PermissionDefault def, String description) {
        // Bukkit's addPermission throws if the node already exists, for example when plugin.yml
        // declares it or the plugin is enabled again, so an existing node is left as it is.
        if (pm.getPermission(node) != null) return;
        pm.addPermission(new Permission(node, description, def));
    }
}
