/** Stand-in for Ponder's PonderIndex: the plugins added, and the stories they register when the index is built. */
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.List;
import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.minecraft.resources.ResourceLocation;

public final class PonderIndex {
    private static final List<PonderPlugin> PLUGINS = new ArrayList<>();
    private static final List<Story> STORIES = new ArrayList<>();

    /** A registered scene: the components it is shown for, its schematic, its program and its tags. */
    public record Story(List<Object> components, String schematicPath, PonderStoryBoard storyBoard, List<ResourceLocation> tags) {
    }

    private PonderIndex() {}

    public static void addPlugin(PonderPlugin plugin) { PLUGINS.add(plugin); }

    /** Builds the index again from every plugin's scenes, as on a client reload. */
    public static void registerAll() {
        STORIES.clear();
        PLUGINS.forEach(plugin -> plugin.registerScenes(new PonderSceneRegistrationHelper<>(STORIES::add)));
    }

    public static List<Story> stories() { return STORIES; }
}
