// Stand-in for Paper's CommandSender.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

/**
 * Anything that can run a command: a player or the console.
 */
public interface CommandSender {

    String getName();

    void sendMessage(Component message);

    boolean hasPermission(String name);
}
