// Stand-in for Fabric API's client play networking. Payloads go to a plain stand-in of the game
// server, which records them and can send payloads back to the registered receivers.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_310;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
  /** What the stand-in server has received, oldest first. */
  public static final List<class_8710> SENT = new CopyOnWriteArrayList<>();

  private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

  private ClientPlayNetworking() {}

  public static void send(class_8710 payload) {
    SENT.add(payload);
  }

  public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
    return RECEIVERS.putIfAbsent(type, handler) == null;
  }

  /** The stand-in server sends a payload to this client, as the network thread would deliver it. */
  @SuppressWarnings("unchecked")
  public static <T extends class_8710> boolean serverSend(T payload) {
    PlayPayloadHandler<T> h = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479());
    if (h == null) return false;
    h.receive(payload, new Context(class_310.method_1551()));
    return true;
  }

  @FunctionalInterface
  public interface PlayPayloadHandler<T extends class_8710> {
    void receive(T payload, Context context);
  }

  public record Context(class_310 client) {}
}
