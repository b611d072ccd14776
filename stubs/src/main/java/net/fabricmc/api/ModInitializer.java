// Stand-in for Fabric Loader's ModInitializer: a mod's `main` entrypoint, run on both sides.
package net.fabricmc.api;

/** A mod's common entrypoint. */
@FunctionalInterface
public interface ModInitializer {

    /** Runs once when the game starts. */
    void onInitialize();
}
