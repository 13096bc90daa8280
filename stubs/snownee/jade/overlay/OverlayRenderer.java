// Stand-in for Jade's client side and overlay: loads the "jade" plugins, then on each HUD frame
// picks the looked-at entity through RayTracing.ENTITY_FILTER, builds its tooltip, draws it in the
// theme's box and runs the after-render callbacks. Nothing is rasterised: the draw context records.
package snownee.jade.overlay;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_1321;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3966;
import net.minecraft.class_768;
import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IEntityComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.callback.JadeAfterRenderCallback;
import snownee.jade.api.callback.JadeTooltipCollectedCallback;
import snownee.jade.api.config.IPluginConfig;
import snownee.jade.api.config.IWailaConfig;
import snownee.jade.api.theme.BoxStyle;
import snownee.jade.api.theme.IThemeHelper;
import snownee.jade.api.ui.IBoxElement;
import snownee.jade.api.ui.IElement;
import snownee.jade.api.ui.TooltipRect;

public final class OverlayRenderer {
  private static final List<Map.Entry<Class<? extends class_1297>, IEntityComponentProvider>> PROVIDERS = new ArrayList<>();
  private static final List<Map.Entry<Integer, JadeTooltipCollectedCallback>> COLLECTED = new ArrayList<>();
  private static final List<JadeAfterRenderCallback> AFTER_RENDER = new ArrayList<>();

  /** Host side: the data Jade's server part sent for the looked-at entity. */
  public static class_2487 serverData = new class_2487();
  /** The tooltip of the last frame, null when nothing was picked. */
  public static ITooltip tooltip;

  private OverlayRenderer() {}

  /** Jade's client start: every plugin named by a "jade" entrypoint registers, then the overlay joins the HUD. */
  public static void start() {
    IWailaClientRegistration registration = new IWailaClientRegistration() {
      @Override
      public void registerEntityComponent(IEntityComponentProvider provider, Class<? extends class_1297> entityClass) {
        PROVIDERS.add(Map.entry(entityClass, provider));
      }

      @Override
      public void addAfterRenderCallback(JadeAfterRenderCallback callback) {
        AFTER_RENDER.add(callback);
      }

      @Override
      public void addTooltipCollectedCallback(int priority, JadeTooltipCollectedCallback callback) {
        COLLECTED.add(Map.entry(priority, callback));
        COLLECTED.sort(Map.Entry.comparingByKey());
      }
    };
    FabricLoader.getInstance().getEntrypoints("jade", IWailaPlugin.class).forEach(p -> p.registerClient(registration));
    HudRenderCallback.EVENT.register((gg, tick) -> render(gg));
  }

  static void render(class_332 gg) {
    class_310 mc = class_310.method_1551();
    class_3966 hit = pick(mc);
    tooltip = null;
    if (hit == null) return;
    class_1297 entity = hit.method_17782();
    ITooltip t = new ITooltip();
    // These name and owner rows are fixed here, while Jade adds them through its own built-in
    // providers that its config can switch off.
    t.add(entity.method_5477());
    if (entity instanceof class_1321 tameable && tameable.method_6139() != null) {
      t.add(class_2561.method_43470("Owner: " + tameable.method_6139()));
    }
    // Jade fills server data from packets its server side sends for each target; here every pick
    // shares whatever the host put in serverData.
    EntityAccessor accessor = new EntityAccessor(hit, serverData);
    for (Map.Entry<Class<? extends class_1297>, IEntityComponentProvider> p : PROVIDERS) {
      // This config answers true for every key, so no provider is ever turned off, unlike Jade's
      // user settings.
      if (p.getKey().isInstance(entity)) p.getValue().appendTooltip(t, accessor, new IPluginConfig() {});
    }
    IBoxElement root = () -> t;
    COLLECTED.forEach(c -> c.getValue().onTooltipCollected(root, accessor));
    tooltip = t;
    if (t.isEmpty()) return;

    BoxStyle style = IThemeHelper.get().theme().tooltipStyle;
    int[] pad = style.padding;
    int w = 0, h = 0;
    for (int i = 0; i < t.size(); i++) {
      int rowW = 0;
      for (IElement.Align a : IElement.Align.values()) rowW += width(t.get(i, a));
      w = Math.max(w, rowW);
      h += rowHeight(t, i);
    }
    w += pad[2] + pad[3];
    h += pad[0] + pad[1];
    // Jade places the overlay by its configured position and anchor; here it is always centred
    // horizontally, four units from the top.
    int x = (mc.method_22683().method_4486() - w) / 2, y = 4;
    style.render(gg, x, y, w, h, IWailaConfig.get().getOverlay().getAlpha());

    int cy = y + pad[0];
    for (int i = 0; i < t.size(); i++) {
      int rowH = rowHeight(t, i);
      List<IElement> center = t.get(i, IElement.Align.CENTER), right = t.get(i, IElement.Align.RIGHT);
      draw(gg, t.get(i, IElement.Align.LEFT), x + pad[2], cy, x + w - pad[3], cy + rowH);
      draw(gg, center, x + (w - width(center)) / 2, cy, x + w - pad[3], cy + rowH);
      draw(gg, right, x + w - pad[3] - width(right), cy, x + w - pad[3], cy + rowH);
      cy += rowH;
    }

    TooltipRect rect = new TooltipRect();
    rect.rect = new class_768(x, y, w, h);
    gg.method_51448().method_22903();
    gg.method_51448().method_46416(x, y, 0);
    // TooltipRect's scale is always 1 here, whereas Jade applies its configured overlay scale.
    gg.method_51448().method_22905(rect.scale, rect.scale, 1);
    AFTER_RENDER.forEach(c -> c.afterRender(root, rect, gg, accessor));
    gg.method_51448().method_22909();
  }

  /** The nearest entity the filter accepts on the camera's look ray within the player's reach. */
  private static class_3966 pick(class_310 mc) {
    class_1297 camera = mc.method_1560();
    if (camera == null || mc.field_1687 == null || mc.field_1724 == null) return null;
    class_243 start = camera.method_5836(1.0f);
    class_243 end = start.method_1019(camera.method_5828(1.0f).method_1021(mc.field_1724.method_55755()));
    class_3966 best = null;
    double bestDistance = Double.MAX_VALUE;
    for (class_1297 e : mc.field_1687.method_8333(camera, new class_238(start, end).method_1014(1.0), RayTracing.ENTITY_FILTER)) {
      Optional<class_243> p = e.method_5829().method_992(start, end);
      if (p.isPresent() && start.method_1025(p.get()) < bestDistance) {
        bestDistance = start.method_1025(p.get());
        best = new class_3966(e, p.get());
      }
    }
    return best;
  }

  private static int width(List<IElement> elements) {
    int w = 0;
    for (IElement e : elements) w += Math.round(e.getSize().field_1343());
    return w;
  }

  private static int rowHeight(ITooltip t, int row) {
    int h = 0;
    for (IElement.Align a : IElement.Align.values()) {
      for (IElement e : t.get(row, a)) h = Math.max(h, Math.round(e.getSize().field_1342()));
    }
    return h;
  }

  private static void draw(class_332 gg, List<IElement> elements, int x, int y, int maxX, int maxY) {
    for (IElement e : elements) {
      e.render(gg, x, y, maxX, maxY);
      x += Math.round(e.getSize().field_1343());
    }
  }
}
