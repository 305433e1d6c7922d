/** Stand-in for Ponder's SceneBuilder: records a scene's id, title and length as its program builds it. */
package net.createmod.ponder.api.scene;

public class SceneBuilder {
    private String id;
    private String title;
    private boolean basePlate;
    private int ticks;

    public void title(String sceneId, String title) {
        this.id = sceneId;
        this.title = title;
    }

    public void showBasePlate() { basePlate = true; }

    public void idle(int ticks) { this.ticks += ticks; }

    public String id() { return id; }

    public String title() { return title; }

    public boolean basePlateShown() { return basePlate; }

    public int ticks() { return ticks; }
}
