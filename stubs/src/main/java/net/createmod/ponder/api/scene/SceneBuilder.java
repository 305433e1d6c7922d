/** Stand-in for Ponder's SceneBuilder: records the id, title and length a scene's program gives it. */
package net.createmod.ponder.api.scene;

public class SceneBuilder {
    private String id;
    private String title;
    private int ticks;

    public void title(String sceneId, String title) {
        this.id = sceneId;
        this.title = title;
    }

    public void showBasePlate() {}

    public void idle(int ticks) { this.ticks += ticks; }

    public String id() { return id; }

    public String title() { return title; }

    public int ticks() { return ticks; }
}
