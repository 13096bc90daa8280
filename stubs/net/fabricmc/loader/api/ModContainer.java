// Stand-in for Fabric Loader's mod container: a mod id and its version.
package net.fabricmc.loader.api;

public record ModContainer(String id, String version) {
  public Metadata getMetadata() {
    return new Metadata(id, version);
  }

  public record Metadata(String getId, String version) {
    public Version getVersion() {
      return new Version(version);
    }
  }

  public record Version(String getFriendlyString) {}
}
