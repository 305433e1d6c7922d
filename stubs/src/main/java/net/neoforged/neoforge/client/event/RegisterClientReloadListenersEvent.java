/** Stand-in for NeoForge 21.1's RegisterClientReloadListenersEvent: fired on the mod bus; the listeners run on every client resource reload. */
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.bus.api.Event;

public class RegisterClientReloadListenersEvent extends Event {
    public void registerReloadListener(PreparableReloadListener listener) { Minecraft.getInstance().registerReloadListener(listener); }
}
