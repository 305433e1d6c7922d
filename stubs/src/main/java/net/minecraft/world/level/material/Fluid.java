/** Stand-in for Minecraft 1.21.1's Fluid: a fluid kind; its description id is set when it is registered. */
package net.minecraft.world.level.material;

public class Fluid {
    private String descriptionId;

    /** "fluid.unregistered" until the fluid is given its id. */
    public String getDescriptionId() {
        return descriptionId != null ? descriptionId : "fluid.unregistered";
    }

    /** Called by the stand-in registries when the fluid gets its id. */
    public void setDescriptionId(String descriptionId) {
        this.descriptionId = descriptionId;
    }
}
