// Stand-in for Fabric's common entrypoint type.
package net.fabricmc.api;

public interface ModInitializer {
  void onInitialize();
}
