package net.neoforged.neoforgespi.language;

/** Stand-in for NeoForge 21.1's IModInfo: a loaded mod's description, here only its display name. */
public interface IModInfo {
    String getDisplayName();
}
