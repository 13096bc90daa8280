// Stand-in for Cloth Config's screen builder.
package me.shedaniel.clothconfig2.api;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.clothconfig2.impl.ClothConfigScreen;
import net.minecraft.class_2561;
import net.minecraft.class_437;

/**
 * Gathers categories in creation order and builds the settings screen from them.
 */
public final class ConfigBuilder {
  private class_437 parent;
  private class_2561 title = class_2561.method_43470("Config");
  private Runnable savingRunnable = () -> {};
  private final List<ConfigCategory> categories = new ArrayList<>();
  private final ConfigEntryBuilder entryBuilder = new ConfigEntryBuilder();

  private ConfigBuilder() {}

  public static ConfigBuilder create() {
    return new ConfigBuilder();
  }

  public ConfigBuilder setParentScreen(class_437 parent) {
    this.parent = parent;
    return this;
  }

  public ConfigBuilder setTitle(class_2561 title) {
    this.title = title;
    return this;
  }

  /**
   * The flag is ignored here, unlike Cloth Config, which sets smooth list scrolling.
   */
  public ConfigBuilder setShouldListSmoothScroll(boolean smooth) {
    return this;
  }

  public ConfigBuilder setSavingRunnable(Runnable runnable) {
    this.savingRunnable = runnable;
    return this;
  }

  public ConfigEntryBuilder entryBuilder() {
    return entryBuilder;
  }

  public ConfigCategory getOrCreateCategory(class_2561 name) {
    for (ConfigCategory c : categories) {
      if (c.getCategoryKey().getString().equals(name.getString())) return c;
    }
    ConfigCategory c = new ConfigCategory(name);
    categories.add(c);
    return c;
  }

  public class_437 build() {
    return new ClothConfigScreen(title, parent, List.copyOf(categories), savingRunnable);
  }
}
