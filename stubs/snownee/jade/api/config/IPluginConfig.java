// Stand-in for Jade's plugin config.
package snownee.jade.api.config;

import net.minecraft.class_2960;

public interface IPluginConfig {
  default boolean get(class_2960 key) {
    return true;
  }
}
