// Stand-in for Brigadier (not served by any registry here): the kind of a command argument.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
    /** Returns where this argument ends when it starts at start in input; start itself if it can't. */
    int read(String input, int start);
}
