/** Stand-in for Minecraft 1.21.1's Options: the options the mod reads; saving writes nothing. */
package net.minecraft.client;

public class Options {
    public String languageCode = "en_us";
    private final OptionInstance<Boolean> forceUnicodeFont = new OptionInstance<>(false);
    private final OptionInstance<Integer> guiScale = new OptionInstance<>(0);

    public OptionInstance<Boolean> forceUnicodeFont() { return forceUnicodeFont; }

    public OptionInstance<Integer> guiScale() { return guiScale; }

    public void save() {}
}
