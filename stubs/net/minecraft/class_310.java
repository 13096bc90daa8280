// Stand-in for the Minecraft client (intermediary class_310). Not the game: a host with a world,
// player, screen, crosshair target and HUD state. tick() polls the window, runs queued work and
// fires Fabric's end-of-tick event; render() makes one frame into a recording draw context.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

import org.lwjgl.glfw.GLFW;

public class class_310 implements Executor {
  private static class_310 instance;

  public class_746 field_1724;
  public class_1937 field_1687;
  public class_437 field_1755;
  public class_239 field_1765;
  public final class_315 field_1690 = new class_315();
  public final class_329 field_1705 = new class_329();
  public final class_327 field_1772 = new class_327();
  public final class_312 field_1729;
  private final class_1041 window;
  private final class_9779 tickCounter = new class_9779();
  private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
  private class_634 connection;
  private class_1297 cameraEntity;

  /** Opens the window (width x height pixels at the given GUI scale) with the cursor captured. */
  public class_310(int width, int height, int guiScale) {
    this.window = new class_1041(width, height, guiScale);
    instance = this;
    this.field_1729 = new class_312(this);
    field_1729.setCaptured(true);
  }

  public static class_310 method_1551() {
    return instance;
  }

  public class_1041 method_22683() {
    return window;
  }

  public class_1297 method_1560() {
    return cameraEntity != null ? cameraEntity : field_1724;
  }

  public void method_1504(class_1297 camera) {
    this.cameraEntity = camera;
  }

  public class_634 method_1562() {
    return connection;
  }

  public void setConnection(class_634 connection) {
    this.connection = connection;
  }

  public class_9779 method_60646() {
    return tickCounter;
  }

  @Override
  public void execute(Runnable task) {
    tasks.add(task);
  }

  public void method_1507(class_437 screen) {
    this.field_1755 = screen;
    if (screen != null) {
      screen.method_25423(this, window.method_4486(), window.method_4502());
      ScreenEvents.AFTER_INIT.invoker().afterInit(this, screen, window.method_4486(), window.method_4502());
    }
    field_1729.setCaptured(screen == null);
  }

  public void tick() {
    GLFW.glfwPollEvents();
    for (Runnable r; (r = tasks.poll()) != null; ) r.run();
    if (field_1687 != null) field_1687.tick();
    ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
  }

  /** One frame: the HUD (while in a world), then the open screen and its after-render listeners. */
  public class_332 render() {
    GLFW.glfwPollEvents();
    class_332 gg = new class_332();
    if (field_1687 != null) HudRenderCallback.EVENT.invoker().onHudRender(gg, tickCounter);
    class_437 screen = field_1755;
    if (screen != null) {
      int mx = (int) (field_1729.method_1603() * window.method_4486() / window.method_4489());
      int my = (int) (field_1729.method_1604() * window.method_4502() / window.method_4506());
      screen.method_25394(gg, mx, my, 1.0f);
      ScreenEvents.afterRender(screen).invoker().afterRender(screen, gg, mx, my, 1.0f);
    }
    return gg;
  }

  public void close() {
    window.close();
    instance = null;
  }
}
