/** Stand-in for Mojang's brigadier CommandDispatcher: registered command trees, and an input string run against them word by word. */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, source -> true);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public CommandNode<S> getRoot() { return root; }

    /** Each word matches a literal child by name, else the first argument child whose type parses it; the last node's command runs. */
    public int execute(String input, S source) throws CommandSyntaxException {
        CommandNode<S> node = root;
        Map<String, Object> arguments = new HashMap<>();
        for (String word : input.trim().split(" +")) {
            CommandNode<S> next = node.getChildren().get(word);
            if (next != null && next.getType() != null) next = null;
            if (next == null) {
                for (CommandNode<S> child : node.getChildren().values()) {
                    if (child.getType() == null) continue;
                    // A word the first argument type rejects throws here, whereas brigadier would
                    // still try the other argument children.
                    arguments.put(child.getName(), child.getType().parse(word));
                    next = child;
                    break;
                }
            }
            if (next == null || !next.canUse(source)) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
            node = next;
        }
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
