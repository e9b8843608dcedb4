// Stand-in for Brigadier's RootCommandNode.
package com.mojang.brigadier.tree;

/**
 * The nameless top of the tree. Its children are the registered command labels.
 */
public class RootCommandNode<S> extends CommandNode<S> {

    public RootCommandNode() {
        super("", null, source -> true, null);
    }
}
