/** Stand-in for NeoForge 21.1's IQuadTransformer: the layout of a baked quad's packed vertices (ints per vertex and each element's offset). */
package net.neoforged.neoforge.client.model;

public interface IQuadTransformer {
    int STRIDE = 8;
    int POSITION = 0;
    int COLOR = 3;
    int UV0 = 4;
    int UV2 = 6;
    int NORMAL = 7;
}
