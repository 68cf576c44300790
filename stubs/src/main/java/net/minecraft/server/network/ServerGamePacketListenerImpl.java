// Stand-in for Minecraft's server-side connection to one client: knows the payload channels that
// the client registered and delivers payloads to it as encoded bytes.
package net.minecraft.server.network;

import java.util.Set;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ServerGamePacketListenerImpl {
    private final Set<CustomPacketPayload.Type<?>> clientChannels;

    public ServerGamePacketListenerImpl(Set<CustomPacketPayload.Type<?>> clientChannels) {
        this.clientChannels = clientChannels;
    }

    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return clientChannels.contains(type);
    }

    /** Encodes the payload with its codec; the client decodes the bytes and runs the handler. */
    public void send(CustomPacketPayload payload) {
        if (!hasChannel(payload.type())) throw new IllegalStateException("Client has no channel " + payload.type().id());
        FriendlyByteBuf buf = new FriendlyByteBuf();
        PayloadRegistrar.encode(buf, payload);
        PayloadRegistrar.receive(new FriendlyByteBuf(buf.toByteArray()), payload.type());
    }
}
