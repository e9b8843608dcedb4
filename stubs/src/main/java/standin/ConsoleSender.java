// Stand-in for Paper's console command sender: holds every permission and prints what it is sent.
package standin;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ConsoleSender implements CommandSender {

    @Override
    public String getName() { return "CONSOLE"; }

    @Override
    public void sendMessage(Component message) { Bukkit.getServer().print("[Console] " + Player.plain(message)); }

    @Override
    public boolean hasPermission(String name) { return true; }
}
