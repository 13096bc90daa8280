/*
 * Common mod entry point: it creates the shared logger under the mod id and writes one startup log
 * line on initialize.
 */
package com.velnozo;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CobblemonDetailViewer implements ModInitializer {
  public static final String MOD_ID = "cobblemon-detail-viewer";

  public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

  @Override
  public void onInitialize() {
    LOGGER.info("Cobblemon Detail Viewer - Log Code 1");
  }
}
