// Stand-in for Delta Client's handshake payload: the client's Delta Client version, sent to the server.
package com.symstudios.deltaclient.network.handshake;

import net.minecraft.class_2960;
import net.minecraft.class_8710;

public record HandshakePacket(String version) implements class_8710 {
  public static final class_8710.class_9154<HandshakePacket> ID =
      new class_8710.class_9154<>(class_2960.method_60655("deltaclient", "handshake"));

  @Override
  public class_8710.class_9154<HandshakePacket> method_56479() {
    return ID;
  }
}
