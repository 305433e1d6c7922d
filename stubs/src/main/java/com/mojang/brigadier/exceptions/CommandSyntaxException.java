/** Stand-in for Mojang's brigadier CommandSyntaxException: an input that names no command, or an argument that does not parse. */
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
