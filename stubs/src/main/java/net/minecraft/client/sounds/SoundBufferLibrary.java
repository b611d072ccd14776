// Stand-in for Minecraft's SoundBufferLibrary: opens the streams of sound files; the stand-in has no decoders for them.
package net.minecraft.client.sounds;

import java.util.concurrent.CompletableFuture;

import net.minecraft.resources.Identifier;

public class SoundBufferLibrary {
    public CompletableFuture<AudioStream> getStream(Identifier path, boolean looping) {
        return CompletableFuture.failedFuture(new UnsupportedOperationException("no .ogg decoder in the stand-in host: " + path));
    }
}
