// Stand-in for Brigadier's CommandDispatcher: literal-only command trees, dispatching a typed
// command (words separated by single spaces) to the deepest node's command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.put(command.getLiteral(), command);
    }

    /**
     * Runs the command typed as input (without the leading slash). An unknown first word or a
     * node without a command gives "Unknown command"; an unknown later word gives "Incorrect
     * argument for command". Exceptions from the command itself propagate.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        LiteralArgumentBuilder<S> node = null;
        int cursor = 0;
        while (true) {
            int end = input.indexOf(' ', cursor);
            if (end < 0) {
                end = input.length();
            }
            String word = input.substring(cursor, end);
            LiteralArgumentBuilder<S> next = node == null ? roots.get(word) : node.getChild(word);
            if (next == null) {
                String message = node == null ? "Unknown command" : "Incorrect argument for command";
                throw new CommandSyntaxException(message, input, cursor);
            }
            node = next;
            if (end == input.length()) {
                break;
            }
            cursor = end + 1;
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown command", input, input.length());
        }
        return node.getCommand().run(new CommandContext<>(source));
    }
}
