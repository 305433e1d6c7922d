/** Stand-in for NeoForge 21.1's ClientPlayerNetworkEvent: LoggingOut is fired on the game bus when the client leaves a world. */
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
