// Stand-in for NeoForge 21.1's Dist (host side, not the mod loader's code).
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
