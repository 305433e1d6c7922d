/** Stand-in for Minecraft 1.21.1's Item: an item kind; its description id is set when it is registered. */
package net.minecraft.world.item;

public class Item {
    private String descriptionId;

    public Item(Properties properties) {
    }

    /** "item.unregistered" until the item is given its id. */
    public String getDescriptionId() {
        return descriptionId != null ? descriptionId : "item.unregistered";
    }

    /** Called by the stand-in registries when the item gets its id, as "item.namespace.path". */
    public void setDescriptionId(String descriptionId) {
        this.descriptionId = descriptionId;
    }

    public static class Properties {
    }
}
