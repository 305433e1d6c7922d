/** Stand-in for Ponder's SceneBuilder: records the id a scene's program gives it; title and length are not kept. */
package net.createmod.ponder.api.scene;

public class SceneBuilder {
    private String id;

    public void title(String sceneId, String title) {
        this.id = sceneId;
    }

    public void showBasePlate() {}

    public void idle(int ticks) {}

    public String id() { return id; }
}
