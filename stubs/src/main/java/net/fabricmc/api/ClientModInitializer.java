// Stand-in for Fabric Loader's ClientModInitializer: a mod's `client` entrypoint.
package net.fabricmc.api;

/** A mod's client entrypoint. */
@FunctionalInterface
public interface ClientModInitializer {

    /** Runs once when the client starts, after every `main` entrypoint. */
    void onInitializeClient();
}
