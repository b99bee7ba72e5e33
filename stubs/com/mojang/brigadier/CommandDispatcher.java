// Stand-in for Brigadier (not served by any registry here): parses, runs and completes commands.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /** Matches nodes word by word, each one followed by a space or the end of the input. */
    public ParseResults<S> parse(String input, S source) {
        CommandContext<S> context = new CommandContext<>(source);
        Collection<ArgumentBuilder<S, ?>> nodes = roots;
        int start = 0;
        while (true) {
            ArgumentBuilder<S, ?> matched = null;
            int end = -1;
            // The first node that reads past start wins, with no backtracking; Brigadier instead
            // tries every relevant child and keeps the best parse.
            for (ArgumentBuilder<S, ?> node : nodes) {
                end = node.read(input, start);
                if (end > start && (end == input.length() || input.charAt(end) == ' ')) {
                    matched = node;
                    break;
                }
            }
            if (matched == null) return new ParseResults<>(input, context, start, nodes, null);
            matched.addTo(context, input.substring(start, end));
            if (end == input.length()) return new ParseResults<>(input, context, start, nodes, matched);
            nodes = matched.getChildren();
            start = end + 1;
        }
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        ParseResults<S> parse = parse(input, source);
        if (parse.last == null || parse.last.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return parse.last.getCommand().run(parse.context);
    }

    /** Offers what may stand where the last word being typed starts. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        SuggestionsBuilder builder = new SuggestionsBuilder(parse.input, parse.start);
        for (ArgumentBuilder<S, ?> node : parse.candidates) {
            try {
                node.listSuggestions(parse.context, builder);
            } catch (CommandSyntaxException e) {
                return CompletableFuture.failedFuture(e);
            }
        }
        return builder.buildFuture();
    }
}
