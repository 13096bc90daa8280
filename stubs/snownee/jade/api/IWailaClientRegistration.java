// Stand-in for Jade's client registration.
package snownee.jade.api;

import net.minecraft.class_1297;
import snownee.jade.api.callback.JadeAfterRenderCallback;
import snownee.jade.api.callback.JadeTooltipCollectedCallback;

public interface IWailaClientRegistration {
  void registerEntityComponent(IEntityComponentProvider provider, Class<? extends class_1297> entityClass);

  void addAfterRenderCallback(JadeAfterRenderCallback callback);

  void addTooltipCollectedCallback(int priority, JadeTooltipCollectedCallback callback);
}
