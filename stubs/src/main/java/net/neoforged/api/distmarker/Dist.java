/** Stand-in for NeoForge 21.1's Dist: the physical side a mod class loads on. */
package net.neoforged.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
