/** Stand-in for NeoForge 21.1's RegisterEvent: fired on the mod bus once per registry; listeners add their entries to it. */
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;

public class RegisterEvent extends Event {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final Registry<?> registry;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey) {
        this.registryKey = registryKey;
        this.registry = BuiltInRegistries.registry((ResourceKey) registryKey);
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() { return registryKey; }

    /** Registers the supplied value when this event is for that registry; items get their description id. */
    @SuppressWarnings("unchecked")
    public <T> void register(ResourceKey<? extends Registry<T>> key, ResourceLocation id, Supplier<T> value) {
        if (!key.equals(registryKey)) return;
        T created = ((Registry<T>) registry).register(id, value.get());
        // Real RegisterEvent sets no description id; vanilla items derive it from their registry
        // name.
        if (created instanceof BlockItem item) item.setDescriptionId(item.getBlock().getDescriptionId());
        else if (created instanceof Item item) item.setDescriptionId("item." + id.getNamespace() + "." + id.getPath());
    }
}
