/*
 * Starts the mod without deltaclient among the loaded mods and checks that the research monitor
 * logs code 4 and then stays idle. Over 200 ticks with a tracked entry it sends no packet, a
 * server request is refused, and no chat line appears.
 */
package com.velnozo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import com.symstudios.deltaclient.network.handshake.RequestHandshakePacket;
import com.symstudios.deltaclient.pokedex.PokedexData;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

import org.junit.jupiter.api.Test;

/** J9 without Delta Client loaded: the monitor disables itself and the ticks do nothing. */
class DeltaAbsentTest {
  @Test
  void monitorDisablesItselfWithoutDeltaClient() throws Exception {
    PrintStream err = System.err;
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    // Code 4 is written to System.err during start, so err is captured only around start and
    // restored in finally.
    System.setErr(new PrintStream(log, true));
    try {
      // Debug logs are on, so any chat output from the monitor would show up in the player's chat.
      TestHost.settingsFile = "{\"useJade\": false, \"showDebugLogs\": true}";
      TestHost.start();
    } finally {
      System.setErr(err);
    }
    assertTrue(log.toString().contains("Cobblemon Detail Viewer - Log Code 4"), log::toString);

    TestHost.joinWorld();
    PokedexData.INSTANCE.getResearchTasks().put(6, new PokedexData.ResearchTasks("3/24", "0/10", "0/4", false));
    for (int i = 0; i < 200; i++) TestHost.client.tick();
    assertFalse(ClientPlayNetworking.serverSend(new RequestHandshakePacket()));
    assertEquals(List.of(), ClientPlayNetworking.SENT);
    assertEquals(List.of(), TestHost.player.chat);
  }
}
