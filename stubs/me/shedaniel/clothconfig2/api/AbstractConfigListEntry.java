// Stand-in for Cloth Config's list entry: a labelled value that the user edits on the screen,
// written out through its save consumer when the screen saves.
package me.shedaniel.clothconfig2.api;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_2561;

public abstract class AbstractConfigListEntry<T> {
  private final class_2561 fieldName;
  private T value;
  private final Consumer<T> saveConsumer;

  protected AbstractConfigListEntry(class_2561 fieldName, T value, Consumer<T> saveConsumer) {
    this.fieldName = fieldName;
    this.value = value;
    this.saveConsumer = saveConsumer;
  }

  public class_2561 getFieldName() {
    return fieldName;
  }

  public T getValue() {
    return value;
  }

  /** What the user does on the screen: changes the value shown, without saving it. */
  public void setValue(T value) {
    this.value = value;
  }

  public void save() {
    if (saveConsumer != null) saveConsumer.accept(value);
  }

  /** Entries nested in this one (a sub-category's), else none. */
  public List<AbstractConfigListEntry<?>> children() {
    return List.of();
  }
}
