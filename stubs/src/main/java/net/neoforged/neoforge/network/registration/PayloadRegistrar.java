// Stand-in for NeoForge's PayloadRegistrar: records each play-to-client payload's codec and handler,
// and runs them when a payload is sent.
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private record Registration<T>(StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }

    private static final Map<CustomPacketPayload.Type<?>, Registration<?>> CLIENTBOUND = new ConcurrentHashMap<>();

    public PayloadRegistrar(String version) {
    }

    public PayloadRegistrar optional() {
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(
            CustomPacketPayload.Type<T> type, StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        CLIENTBOUND.put(type, new Registration<>(codec, handler));
        return this;
    }

    /** The payload types registered so far: the channels a client of this game has. */
    public static Set<CustomPacketPayload.Type<?>> channels() {
        return Set.copyOf(CLIENTBOUND.keySet());
    }

    @SuppressWarnings("unchecked")
    public static <T> void encode(FriendlyByteBuf buf, CustomPacketPayload payload) {
        ((Registration<T>) CLIENTBOUND.get(payload.type())).codec.encode(buf, (T) payload);
    }

    /** The client side: decodes the payload and runs its handler; queued work runs on this (the client's) thread. */
    @SuppressWarnings("unchecked")
    public static <T> void receive(FriendlyByteBuf buf, CustomPacketPayload.Type<?> type) {
        Registration<T> reg = (Registration<T>) CLIENTBOUND.get(type);
        IPayloadContext context = task -> CompletableFuture.runAsync(task, Runnable::run);
        reg.handler.handle(reg.codec.decode(buf), context);
    }
}
