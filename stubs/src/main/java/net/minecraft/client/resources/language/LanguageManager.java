/** Stand-in for Minecraft 1.21.1's LanguageManager: the selected language is the options' language code. */
package net.minecraft.client.resources.language;

import net.minecraft.client.Options;

public class LanguageManager {
    private final Options options;

    public LanguageManager(Options options) { this.options = options; }

    public String getSelected() { return options.languageCode; }
}
