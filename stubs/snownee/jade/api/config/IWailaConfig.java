// Stand-in for Jade's config: the overlay settings.
package snownee.jade.api.config;

public interface IWailaConfig {
  Overlay OVERLAY = new Overlay();

  static IWailaConfig get() {
    return () -> OVERLAY;
  }

  Overlay getOverlay();

  final class Overlay {
    private final float alpha = 0.7f;

    public float getAlpha() {
      return alpha;
    }
  }
}
