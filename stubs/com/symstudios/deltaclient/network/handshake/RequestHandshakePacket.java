// Stand-in for Delta Client's payload by which the server asks the client for a fresh handshake.
package com.symstudios.deltaclient.network.handshake;

import net.minecraft.class_2960;
import net.minecraft.class_8710;

public record RequestHandshakePacket() implements class_8710 {
  public static final class_8710.class_9154<RequestHandshakePacket> ID =
      new class_8710.class_9154<>(class_2960.method_60655("deltaclient", "request_handshake"));

  @Override
  public class_8710.class_9154<RequestHandshakePacket> method_56479() {
    return ID;
  }
}
