// Stand-in for Brigadier's LiteralCommandNode.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;

import java.util.function.Predicate;

/**
 * A node matched by a word equal to its name. Given a redirect, it acts as an alias of the target.
 */
public class LiteralCommandNode<S> extends CommandNode<S> {

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement,
                              CommandNode<S> redirect) {
        super(literal, command, requirement, redirect);
    }
}
