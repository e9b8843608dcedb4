// Stand-in for Paper's CommandSourceStack.
package io.papermc.paper.command.brigadier;

import org.bukkit.command.CommandSender;

/**
 * The source a Brigadier command runs for.
 */
public interface CommandSourceStack {

    CommandSender getSender();
}
