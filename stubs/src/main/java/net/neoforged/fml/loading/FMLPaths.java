// Stand-in for NeoForge 21.1's FMLPaths (host side, not the mod loader's code): the game folder,
// the working directory unless the host names another, and its config folder.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private static Path gameDir = Path.of("").toAbsolutePath();

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public static void loadAbsolutePaths(Path gameDirectory) {
        gameDir = gameDirectory.toAbsolutePath().normalize();
    }

    public Path get() {
        return gameDir.resolve(relative);
    }
}
