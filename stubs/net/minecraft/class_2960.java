// Stand-in for Minecraft's resource identifier (intermediary class_2960); written from this mod's calls.
package net.minecraft;

public final class class_2960 {
  private final String namespace;
  private final String path;

  private class_2960(String namespace, String path) {
    this.namespace = namespace;
    this.path = path;
  }

  public static class_2960 method_60655(String namespace, String path) {
    // No character check is made, unlike Minecraft's Identifier, which throws on an invalid
    // namespace or path.
    return new class_2960(namespace, path);
  }

  public static class_2960 method_60656(String path) {
    return new class_2960("minecraft", path);
  }

  public String method_12836() {
    return namespace;
  }

  public String method_12832() {
    return path;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof class_2960 i && i.namespace.equals(namespace) && i.path.equals(path);
  }

  @Override
  public int hashCode() {
    return namespace.hashCode() * 31 + path.hashCode();
  }

  @Override
  public String toString() {
    return namespace + ":" + path;
  }
}
