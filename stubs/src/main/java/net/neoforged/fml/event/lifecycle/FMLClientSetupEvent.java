/** Stand-in for NeoForge 21.1's FMLClientSetupEvent: fired on the mod bus once the client is set up; enqueued work runs on the host's main thread, here at once. */
package net.neoforged.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;
import net.neoforged.bus.api.Event;

public class FMLClientSetupEvent extends Event {
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
