// Stand-in for Jade's entity tooltip provider.
package snownee.jade.api;

import net.minecraft.class_2960;
import snownee.jade.api.config.IPluginConfig;

public interface IEntityComponentProvider {
  class_2960 getUid();

  void appendTooltip(ITooltip tooltip, EntityAccessor accessor, IPluginConfig config);
}
