// Stand-in for Paper's Commands.
package io.papermc.paper.command.brigadier;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Registrar of Brigadier commands, handed to plugins by the COMMANDS lifecycle event.
 */
public class Commands {

    private final CommandDispatcher<CommandSourceStack> dispatcher;

    public Commands(CommandDispatcher<CommandSourceStack> dispatcher) {
        this.dispatcher = dispatcher;
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name,
                                                                              ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /**
     * Adds node under its own name and each alias under that alias. An alias runs the node's
     * command, continues into the node's children and is visible when the node is.
     *
     * @return the registered labels, the node's name first
     */
    public Set<String> register(LiteralCommandNode<CommandSourceStack> node, String description,
                                Collection<String> aliases) {
        Set<String> labels = new LinkedHashSet<>();
        dispatcher.getRoot().addChild(node);
        labels.add(node.getName());
        for (String alias : aliases) {
            dispatcher.getRoot().addChild(
                new LiteralCommandNode<>(alias, node.getCommand(), node::canUse, node));
            labels.add(alias);
        }
        return labels;
    }
}
