/** Stand-in for NeoForge 21.1's GameShuttingDownEvent: fired on the game bus as the game shuts down. */
package net.neoforged.neoforge.event;

import net.neoforged.bus.api.Event;

public class GameShuttingDownEvent extends Event {
}
