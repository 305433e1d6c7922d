/** Stand-in for Ponder's PonderSceneRegistrationHelper: adds story boards for components (item ids) to the index. */
package net.createmod.ponder.api.registration;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.resources.ResourceLocation;

public class PonderSceneRegistrationHelper<T> {
    private final Consumer<PonderIndex.Story> index;

    public PonderSceneRegistrationHelper(Consumer<PonderIndex.Story> index) { this.index = index; }

    public MultiSceneBuilder forComponents(Iterable<? extends T> components) {
        List<Object> ids = new ArrayList<>();
        components.forEach(ids::add);
        return (schematicPath, storyBoard, tags) -> index.accept(new PonderIndex.Story(ids, schematicPath, storyBoard, List.of(tags)));
    }

    public interface MultiSceneBuilder {
        void addStoryBoard(String schematicPath, PonderStoryBoard storyBoard, ResourceLocation... tags);
    }
}
