/** Stand-in for Minecraft 1.21.1's ComponentSerialization: components over the network, as literal text or a translation key with its arguments. */
package net.minecraft.network.chat;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class ComponentSerialization {
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> TRUSTED_STREAM_CODEC = StreamCodec.of(ComponentSerialization::write, ComponentSerialization::read);

    private ComponentSerialization() {
    }

    /**
     * Siblings appended to a component and any style are not written, unlike Minecraft's codec,
     * which keeps both; arguments that are not components are sent as their strings.
     */
    private static void write(RegistryFriendlyByteBuf buffer, Component component) {
        String key = component instanceof MutableComponent mutable ? mutable.getKey() : null;
        buffer.writeBoolean(key != null);
        if (key == null) {
            buffer.writeUtf(component.getString());
            return;
        }
        buffer.writeUtf(key);
        Object[] args = ((MutableComponent) component).getArgs();
        buffer.writeVarInt(args.length);
        for (Object arg : args) {
            buffer.writeBoolean(arg instanceof Component);
            if (arg instanceof Component nested) write(buffer, nested); else buffer.writeUtf(String.valueOf(arg));
        }
    }

    private static Component read(RegistryFriendlyByteBuf buffer) {
        if (!buffer.readBoolean()) return Component.literal(buffer.readUtf());
        String key = buffer.readUtf();
        Object[] args = new Object[buffer.readVarInt()];
        for (int index = 0; index < args.length; index++) args[index] = buffer.readBoolean() ? read(buffer) : buffer.readUtf();
        return Component.translatable(key, args);
    }
}
