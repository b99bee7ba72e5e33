// Stand-in for Brigadier (not served by any registry here): how far a command line was parsed.
package com.mojang.brigadier;

import java.util.Collection;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

public final class ParseResults<S> {
    final String input;
    final CommandContext<S> context;
    /** Where the part being typed starts, and the nodes that may stand there. */
    final int start;
    final Collection<ArgumentBuilder<S, ?>> candidates;
    /** The node that matched the input up to its end, or null when the input stops short. */
    final ArgumentBuilder<S, ?> last;

    ParseResults(String input, CommandContext<S> context, int start,
                 Collection<ArgumentBuilder<S, ?>> candidates, ArgumentBuilder<S, ?> last) {
        this.input = input;
        this.context = context;
        this.start = start;
        this.candidates = candidates;
        this.last = last;
    }
}
