// Stand-in for Brigadier (not served by any registry here): a node that matches one fixed word.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    public LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }

    @Override
    public int read(String input, int start) {
        return input.startsWith(literal, start) ? start + literal.length() : start;
    }

    @Override
    public void addTo(CommandContext<S> context, String text) {
    }

    @Override
    public void listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        // This check is case-sensitive, whereas Brigadier's literal node compares lower-cased
        // text.
        if (literal.startsWith(builder.getRemaining())) builder.suggest(literal);
    }
}
