/** Stand-in for Mojang DataFixerUpper's Pair: two values. */
package com.mojang.datafixers.util;

public record Pair<F, S>(F getFirst, S getSecond) {
}
