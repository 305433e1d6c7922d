/** Stand-in for Mojang's brigadier ArgumentType: reads one space-free word of the input as a value. */
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /**
     * This is given a split word here, whereas brigadier's parse reads from a StringReader.
     */
    T parse(String word) throws CommandSyntaxException;
}
