// Stand-in for Brigadier's CommandDispatcher.
package com.mojang.brigadier;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs and completes input against the command tree. Input is split on single spaces and walked
 * from the root one word at a time. A literal child matching the word wins over an argument child.
 * A word argument takes one word, a greedy string argument takes the whole rest of the input.
 * Children whose requirement fails for the source are skipped.
 */
public class CommandDispatcher<S> {

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        int cursor = 0;
        while (true) {
            String rest = input.substring(cursor);
            CommandNode<S> next = match(node, rest, source);
            if (next == null) {
                throw unknownCommand();
            }
            String text = rest.substring(0, consumed(next, rest));
            if (next instanceof ArgumentCommandNode) {
                // Stores the raw word whatever its characters, whereas Brigadier parses it through
                // the argument type, and its word() accepts only letters, digits and _ - . +
                // before a space.
                arguments.put(next.getName(), text);
            }
            node = next;
            cursor += text.length();
            if (cursor == input.length()) {
                break;
            }
            // Skips the space after the word.
            cursor++;
        }
        if (node.getCommand() == null) {
            throw unknownCommand();
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /**
     * Completes the last, possibly empty, word of input. A greedy argument completes the whole
     * rest of the input instead.
     */
    public List<String> getCompletionSuggestions(String input, S source) {
        // Returns plain texts in the children's order with duplicates kept, whereas Brigadier's
        // version takes parse results and gives a future of Suggestions, merged and sorted without
        // duplicates.
        List<String> suggestions = new ArrayList<>();
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        int cursor = 0;
        while (true) {
            String rest = input.substring(cursor);
            if (rest.indexOf(' ') < 0) {
                for (CommandNode<S> child : visibleChildren(node, source)) {
                    suggest(child, rest, source, arguments, suggestions);
                }
                return suggestions;
            }
            CommandNode<S> next = match(node, rest, source);
            if (next == null) {
                return suggestions;
            }
            if (isGreedy(next)) {
                suggest(next, rest, source, arguments, suggestions);
                return suggestions;
            }
            String word = rest.substring(0, consumed(next, rest));
            if (next instanceof ArgumentCommandNode) {
                arguments.put(next.getName(), word);
            }
            node = next;
            cursor += word.length() + 1;
        }
    }

    private CommandNode<S> match(CommandNode<S> node, String rest, S source) {
        String word = firstWord(rest);
        List<CommandNode<S>> children = visibleChildren(node, source);
        for (CommandNode<S> child : children) {
            if (child instanceof LiteralCommandNode && child.getName().equals(word)) {
                return child;
            }
        }
        if (word.isEmpty()) {
            return null;
        }
        for (CommandNode<S> child : children) {
            if (child instanceof ArgumentCommandNode) {
                return child;
            }
        }
        return null;
    }

    private List<CommandNode<S>> visibleChildren(CommandNode<S> node, S source) {
        CommandNode<S> target = node.getRedirect() != null ? node.getRedirect() : node;
        List<CommandNode<S>> visible = new ArrayList<>();
        for (CommandNode<S> child : target.getChildren()) {
            if (child.canUse(source)) {
                visible.add(child);
            }
        }
        return visible;
    }

    private void suggest(CommandNode<S> child, String remaining, S source,
                         Map<String, Object> arguments, List<String> suggestions) {
        if (child instanceof LiteralCommandNode) {
            // Case-sensitive here, while Brigadier compares both sides in lower case.
            if (child.getName().startsWith(remaining)) {
                suggestions.add(child.getName());
            }
        } else if (child instanceof ArgumentCommandNode<S, ?> argument
                && argument.getCustomSuggestions() != null) {
            try {
                suggestions.addAll(argument.getCustomSuggestions()
                    .getSuggestions(new CommandContext<>(source, arguments),
                        new SuggestionsBuilder(remaining))
                    .join()
                    .getList());
            } catch (CommandSyntaxException e) {
                // A provider that fails offers nothing.
            }
        }
    }

    private int consumed(CommandNode<S> node, String rest) {
        return isGreedy(node) ? rest.length() : firstWord(rest).length();
    }

    private boolean isGreedy(CommandNode<S> node) {
        return node instanceof ArgumentCommandNode<S, ?> argument
            && argument.getType() instanceof StringArgumentType type
            && type.isGreedy();
    }

    private static String firstWord(String rest) {
        int space = rest.indexOf(' ');
        return space < 0 ? rest : rest.substring(0, space);
    }

    private static CommandSyntaxException unknownCommand() {
        return new CommandSyntaxException("Unknown or incomplete command");
    }
}
