// Stand-in for Cloth Config's entry builder: toggles, sliders, int and colour fields, enum
// selectors and sub-categories, each built through one field builder.
package me.shedaniel.clothconfig2.api;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.class_2561;

/**
 * Makes field builders that keep only the label, value, save consumer and integer bounds.
 */
public final class ConfigEntryBuilder {
  ConfigEntryBuilder() {}

  public FieldBuilder<Boolean> startBooleanToggle(class_2561 name, boolean value) {
    return new FieldBuilder<>(name, value);
  }

  public FieldBuilder<Integer> startIntSlider(class_2561 name, int value, int min, int max) {
    return new FieldBuilder<>(name, value).setMin(min).setMax(max);
  }

  public FieldBuilder<Integer> startIntField(class_2561 name, int value) {
    return new FieldBuilder<>(name, value);
  }

  public FieldBuilder<Integer> startColorField(class_2561 name, int value) {
    return new FieldBuilder<>(name, value);
  }

  public <T extends Enum<?>> FieldBuilder<T> startEnumSelector(class_2561 name, Class<T> type, T value) {
    return new FieldBuilder<>(name, value);
  }

  public SubCategoryBuilder startSubCategory(class_2561 name, List<? extends AbstractConfigListEntry<?>> entries) {
    return new SubCategoryBuilder(name, List.copyOf(entries));
  }

  public static final class FieldBuilder<T> {
    private final class_2561 name;
    private final T value;
    private Consumer<T> saveConsumer;
    private Integer min, max;

    FieldBuilder(class_2561 name, T value) {
      this.name = name;
      this.value = value;
    }

    /**
     * The default is dropped here, unlike Cloth Config, which keeps it for the reset button.
     */
    public FieldBuilder<T> setDefaultValue(T defaultValue) {
      return this;
    }

    public FieldBuilder<T> setSaveConsumer(Consumer<T> consumer) {
      this.saveConsumer = consumer;
      return this;
    }

    /**
     * Tooltip text is dropped here, while Cloth Config shows it on hover.
     */
    public FieldBuilder<T> setTooltip(class_2561... tooltip) {
      return this;
    }

    public FieldBuilder<T> setMin(int min) {
      this.min = min;
      return this;
    }

    public FieldBuilder<T> setMax(int max) {
      this.max = max;
      return this;
    }

    /**
     * The provider is not kept, while Cloth Config labels enum choices with it.
     */
    public FieldBuilder<T> setEnumNameProvider(Function<Enum<?>, class_2561> provider) {
      return this;
    }

    public FieldEntry<T> build() {
      return new FieldEntry<>(name, value, saveConsumer, min, max);
    }
  }

  /** A built field; numbers keep their bounds. */
  public static final class FieldEntry<T> extends AbstractConfigListEntry<T> {
    public final Integer min, max;

    FieldEntry(class_2561 name, T value, Consumer<T> save, Integer min, Integer max) {
      super(name, value, save);
      this.min = min;
      this.max = max;
    }

    @Override
    public void setValue(T value) {
      if (value instanceof Integer i && ((min != null && i < min) || (max != null && i > max))) {
        throw new IllegalArgumentException(getFieldName().getString() + " takes " + min + " to " + max);
      }
      super.setValue(value);
    }
  }

  public static final class SubCategoryBuilder {
    private final class_2561 name;
    private final List<AbstractConfigListEntry<?>> entries;

    SubCategoryBuilder(class_2561 name, List<AbstractConfigListEntry<?>> entries) {
      this.name = name;
      this.entries = entries;
    }

    public AbstractConfigListEntry<Object> build() {
      return new AbstractConfigListEntry<>(name, null, null) {
        @Override
        public void save() {
          entries.forEach(AbstractConfigListEntry::save);
        }

        @Override
        public List<AbstractConfigListEntry<?>> children() {
          return entries;
        }
      };
    }
  }
}
