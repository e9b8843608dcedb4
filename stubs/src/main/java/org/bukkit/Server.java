// Stand-in for Paper's org.bukkit.Server: players, the world, and the server's managers.
package org.bukkit;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * A class here, where Paper's Server is an interface; it holds one world and looks players up by
 * their name lowercased in the default locale.
 */
public class Server {

    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final World world = new World("world");
    /** Every player that has joined, online or not, by name. */
    private final Map<String, Player> players = new LinkedHashMap<>();

    public Server(PrintStream out) {
        this.out = out;
    }

    /** Prints one line of server output. */
    public void print(String line) {
        synchronized (out) {
            out.println(line);
            out.flush();
        }
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public ServicesManager getServicesManager() { return servicesManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public World getWorld() { return world; }

    public Player getKnownPlayer(String name) { return players.get(name.toLowerCase()); }

    public void addPlayer(Player player) { players.put(player.getName().toLowerCase(), player); }

    public Player getPlayer(UUID uuid) {
        for (Player p : players.values()) {
            if (p.isOnline() && p.getUniqueId().equals(uuid)) return p;
        }
        return null;
    }

    public Player getPlayerExact(String name) {
        Player p = getKnownPlayer(name);
        return p != null && p.isOnline() ? p : null;
    }

    public Collection<? extends Player> getOnlinePlayers() {
        List<Player> online = new ArrayList<>();
        for (Player p : players.values()) {
            if (p.isOnline()) online.add(p);
        }
        return online;
    }

    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        for (Player p : players.values()) {
            if (p.getUniqueId().equals(uuid)) return p;
        }
        return new OfflinePlayer() {
            @Override public UUID getUniqueId() { return uuid; }
            @Override public String getName() { return null; }
        };
    }
}
