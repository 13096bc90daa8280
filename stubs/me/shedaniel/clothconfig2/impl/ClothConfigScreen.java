// Stand-in for Cloth Config's settings screen. A user (or a test, as a user would) finds an entry
// by its label, changes its value, then presses Save or leaves without saving.
package me.shedaniel.clothconfig2.impl;

import java.util.List;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

public final class ClothConfigScreen extends class_437 {
  private final class_437 parent;
  private final List<ConfigCategory> categories;
  private final Runnable savingRunnable;

  public ClothConfigScreen(class_2561 title, class_437 parent, List<ConfigCategory> categories, Runnable savingRunnable) {
    super(title);
    this.parent = parent;
    this.categories = categories;
    this.savingRunnable = savingRunnable;
  }

  public List<ConfigCategory> categories() {
    return categories;
  }

  /** The first entry, depth first, whose label is the given text. */
  public <T> AbstractConfigListEntry<T> entry(String label) {
    return entry(null, label);
  }

  /** The same, in the tab with the given title only (any tab when null). */
  @SuppressWarnings("unchecked")
  public <T> AbstractConfigListEntry<T> entry(String category, String label) {
    for (ConfigCategory c : categories) {
      if (category != null && !category.equals(c.getCategoryKey().getString())) continue;
      AbstractConfigListEntry<?> e = find(c.getEntries(), label);
      if (e != null) return (AbstractConfigListEntry<T>) e;
    }
    throw new IllegalArgumentException("no entry labelled " + label);
  }

  private static AbstractConfigListEntry<?> find(List<AbstractConfigListEntry<?>> entries, String label) {
    for (AbstractConfigListEntry<?> e : entries) {
      if (e.getFieldName().getString().equals(label)) return e;
      AbstractConfigListEntry<?> inner = find(e.children(), label);
      if (inner != null) return inner;
    }
    return null;
  }

  /** The Save button: every entry's save consumer, then the saving runnable, then back. */
  public void saveAndClose() {
    for (ConfigCategory c : categories) c.getEntries().forEach(AbstractConfigListEntry::save);
    savingRunnable.run();
    method_25419();
  }

  @Override
  public void method_25394(class_332 gg, int mouseX, int mouseY, float delta) {
    gg.method_27534(field_22793, field_22785, field_22789 / 2, 8, 0xFFFFFF);
    int x = 4;
    for (ConfigCategory c : categories) {
      gg.method_51439(field_22793, c.getCategoryKey(), x, 22, 0xFFFFFF, true);
      x += field_22793.method_27525(c.getCategoryKey()) + 8;
    }
  }

  @Override
  public void method_25419() {
    field_22787.method_1507(parent);
  }
}
