/** Stand-in for NeoForge 21.1's ModelData: the extra data a model is baked with; only the empty one is used. */
package net.neoforged.neoforge.client.model.data;

public final class ModelData {
    public static final ModelData EMPTY = new ModelData();

    private ModelData() {}
}
