// Stand-in plugin object for one of the plugin's soft dependencies (Vault, MultiBank, PlayerSettings, CombatLOG).
package standin;

import org.bukkit.plugin.java.JavaPlugin;

public class SoftDependency extends JavaPlugin {}
