/*
 * Turns a received OAuth request packet into a client screen, handing the packet's verification
 * URL and user code to a new OAuthScreen.
 */
package com.callaza.soundstage.client;

import com.callaza.soundstage.client.gui.OAuthScreen;
import com.callaza.soundstage.network.OAuthRequestS2CPacket;

import net.minecraft.client.Minecraft;

/**
 * Client-side handler for received packets.
 */
public class ClientNetworkHandler {

    public static void handleOAuthRequest(OAuthRequestS2CPacket packet) {
        // setScreen replaces whatever screen is currently open.
        Minecraft.getInstance().setScreen(new OAuthScreen(
                packet.getVerificationUrl(),
                packet.getUserCode()
        ));
    }
}
