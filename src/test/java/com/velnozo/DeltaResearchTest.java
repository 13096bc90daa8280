/*
 * Runs the research-task monitor against deltaclient's PokedexData through client ticks. It checks
 * the handshake packets collected in ClientPlayNetworking.SENT and the log lines posted to chat.
 * It also checks that the task rows render on both the Custom HUD and the PC panel. The task map
 * and the sent list are static and shared, so every test starts by rejoining and clearing both.
 */
package com.velnozo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.gui.pc.PCGUI;
import com.symstudios.deltaclient.network.handshake.HandshakePacket;
import com.symstudios.deltaclient.network.handshake.RequestHandshakePacket;
import com.symstudios.deltaclient.pokedex.PokedexData;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_8710;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * J9 and J11 with Delta Client 1.0.0 loaded and "showDebugLogs" on in the settings file: the task
 * rows on both panels, and the monitor driven by the client ticks, its log lines read from chat.
 */
class DeltaResearchTest {
  /**
   * Shared live views: entries put into TASKS are what the monitor scans, and packets it sends
   * collect in SERVER.
   */
  static final Map<Integer, PokedexData.ResearchTasks> TASKS = PokedexData.INSTANCE.getResearchTasks();
  static final List<class_8710> SERVER = ClientPlayNetworking.SENT;
  static final String LOG = "Cobblemon Detail Viewer - Log Code ";

  @BeforeAll
  static void start() throws Exception {
    TestHost.settingsFile = "{\"useJade\": false, \"showDebugLogs\": true}";
    TestHost.start("deltaclient");
  }

  /** A fresh join (the client sees the player gone for a tick), after any earlier handshake's cooldown. */
  @BeforeEach
  void join() throws Exception {
    // Waits out the 1.6 s cooldown after a handshake sent by an earlier test, so this test's first
    // handshake is not held back.
    if (!SERVER.isEmpty()) Thread.sleep(1600);
    TestHost.client.field_1724 = null;
    // One tick with field_1724 null lets the client see the player gone before the rejoin.
    ticks(1);
    TestHost.joinWorld();
    TASKS.clear();
    SERVER.clear();
  }

  static void ticks(int n) {
    for (int i = 0; i < n; i++) TestHost.client.tick();
  }

  static List<String> chat() {
    return TestHost.player.chat.stream().map(class_2561::getString).toList();
  }

  static PokedexData.ResearchTasks tasks(String catchProgress) {
    return new PokedexData.ResearchTasks(catchProgress, "0/10", "0/4", false);
  }

  @Test
  void resetEntryIsAnsweredWithAHandshakeAndARescan() throws Exception {
    // Two entries are stored, but the first scan at tick 40 logs "6: 1" (nothing at tick 39).
    // Entry 25 already reads 0/24.
    TASKS.put(6, tasks("3/24"));
    TASKS.put(25, tasks("0/24"));
    ticks(39);
    assertEquals(List.of(), chat());
    ticks(1);
    assertEquals(List.of(LOG + "6: 1"), chat());

    // Dropping the watched entry to 0/24 counts as a reset. Within 100 ticks one 1.0.0 handshake
    // is sent, and codes 7 (entry 6) and 10 (reason auto-task-reset) are logged.
    TASKS.put(6, tasks("0/24"));
    ticks(100);
    assertEquals(List.of(new HandshakePacket("1.0.0")), SERVER);
    assertEquals(List.of(LOG + "6: 1", LOG + "7: 6", LOG + "10: 1.0.0, auto-task-reset"), chat());

    // Within the backoff nothing more happens; after it the tasks are scanned again.
    TASKS.put(6, tasks("5/24"));
    // 200 ticks inside the backoff add no chat line. After the 8 s sleep, 21 ticks are enough for
    // the scan to log again.
    ticks(200);
    assertEquals(3, chat().size());
    Thread.sleep(8000);
    ticks(21);
    assertEquals(LOG + "6: 1", chat().get(3));

    // A watched entry that vanishes counts as a reset too.
    TASKS.remove(6);
    ticks(100);
    // The second handshake in SERVER shows that a removed entry triggers the same path as a zeroed
    // count.
    assertEquals(2, SERVER.size());
    assertEquals(LOG + "7: 6", chat().get(4));
  }

  @Test
  void serverRequestIsAnsweredOnceOnTheClientThreadWithinTheCooldown() throws Exception {
    // Both requests are accepted, but nothing is sent until the next tick, and then only one
    // packet is sent for the pair.
    assertTrue(ClientPlayNetworking.serverSend(new RequestHandshakePacket()));
    assertTrue(ClientPlayNetworking.serverSend(new RequestHandshakePacket()));
    assertEquals(List.of(), SERVER);
    ticks(1);
    assertEquals(List.of(new HandshakePacket("1.0.0")), SERVER);
    assertEquals(List.of(LOG + "10: 1.0.0, server-request"), chat());

    // After the cooldown the next request is answered; with the debug log off chat stays quiet.
    Thread.sleep(1600);
    // INSTANCE is shared with every other test, so the flag is restored in finally even if a step
    // fails.
    CobblemonDetailViewerConfig.INSTANCE.showDebugLogs = false;
    try {
      ClientPlayNetworking.serverSend(new RequestHandshakePacket());
      ticks(1);
    } finally {
      CobblemonDetailViewerConfig.INSTANCE.showDebugLogs = true;
    }
    assertEquals(2, SERVER.size());
    assertEquals(1, chat().size());
  }

  @Test
  void autoRehandshakeSwitchedOffSendsNothing() {
    // Restored in finally for the same reason. With the flag off, a reset sends no packet and logs
    // nothing.
    CobblemonDetailViewerConfig.INSTANCE.enableDeltaAutoRehandshake = false;
    try {
      TASKS.put(6, tasks("3/24"));
      ticks(40);
      TASKS.put(6, tasks("0/24"));
      ticks(200);
    } finally {
      CobblemonDetailViewerConfig.INSTANCE.enableDeltaAutoRehandshake = true;
    }
    assertEquals(List.of(), SERVER);
    assertEquals(List.of(), chat());
  }

  @Test
  void taskRowsOnTheCustomHudAndThePcPanel() {
    // The eight move counts wrap across rows. The first row ends after two counts, the rows at
    // moves + 2 and moves + 3 hold four and two, and the row at moves + 1 is not checked.
    PokedexData.ResearchTasks tasks = new PokedexData.ResearchTasks("3/24", "1/10", "2/5, 0/5, 1/5, 0/5, 4/5, 0/5, 1/5, 0/5", true);
    tasks.evolve = "0/1";
    TASKS.put(6, tasks);
    TestHost.lookAt(TestHost.spawn(TestHost.showcase(), 2));
    ticks(1);
    assertTaskRows(TestHost.client.render());

    CobblemonClient.PC pc = new CobblemonClient.PC();
    pc.getBoxes().add(new CobblemonClient.Box());
    PCGUI screen = new PCGUI(pc, 0);
    // The same Pokémon is set as the PC screen's preview, so the rows are checked again on that
    // panel. The screen is closed in finally.
    screen.previewPokemon = TestHost.showcase();
    TestHost.client.method_1507(screen);
    try {
      assertTaskRows(TestHost.client.render());
    } finally {
      TestHost.client.method_1507(null);
    }
  }

  static void assertTaskRows(class_332 gg) {
    List<String> texts = gg.texts();
    int moves = texts.indexOf("Moves Seen: 2/5, 0/5,");
    assertTrue(texts.contains("Catch: 3/24") && texts.contains("Defeat: 1/10") && moves >= 0, texts::toString);
    assertEquals(List.of("1/5, 0/5, 4/5, 0/5,", "1/5, 0/5"), List.of(texts.get(moves + 2), texts.get(moves + 3)));
    assertTrue(texts.contains("Other Tasks: Evolve: 0/1"), texts::toString);
    assertTrue(gg.draws.stream().anyMatch(d -> class_2960.method_60655("cobblemon", "master_ball").equals(d.id())));
  }
}
