// Stand-in for Paper's org.bukkit.entity.Player: a connected player whose messages print on the console.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.projectiles.ProjectileSource;

/**
 * Messages, action bars and sounds are printed to the server console here instead of reaching a
 * client.
 */
public class Player extends HumanEntity implements CommandSender, OfflinePlayer, ProjectileSource {

    private final Map<String, Boolean> permissions = new HashMap<>();
    private boolean online;
    private boolean op;
    private boolean allowFlight;
    private boolean flying;

    public Player(String name, Location location) {
        super(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), location);
    }

    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }

    /** Gives or takes one permission, as a permission plugin would. */
    public void setPermission(String node, boolean value) { permissions.put(node, value); }

    @Override
    public boolean hasPermission(String node) {
        Boolean set = permissions.get(node);
        if (set != null) return set;
        Permission permission = Bukkit.getPluginManager().getPermission(node);
        PermissionDefault def = permission != null ? permission.getDefault() : PermissionDefault.OP;
        return def.getValue(op);
    }

    @Override
    public void sendMessage(Component message) {
        Bukkit.getServer().print("[" + getName() + "] " + plain(message));
    }

    public void sendActionBar(Component message) {
        Bukkit.getServer().print("[" + getName() + "] (action bar) " + plain(message));
    }

    /**
     * Location, volume and pitch are ignored here, while Paper plays the sound at that location
     * with them.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        Bukkit.getServer().print("[" + getName() + "] (sound) " + sound);
    }

    public boolean getAllowFlight() { return allowFlight; }

    public void setAllowFlight(boolean allowFlight) {
        this.allowFlight = allowFlight;
        if (!allowFlight) flying = false;
    }

    public boolean isFlying() { return flying; }

    public void setFlying(boolean flying) {
        if (flying && !allowFlight) {
            throw new IllegalArgumentException("Cannot make player fly if getAllowFlight() is false");
        }
        this.flying = flying;
    }

    public static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }
}
