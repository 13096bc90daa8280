// Stand-in for Jade's tooltip: rows, each with elements per alignment.
package snownee.jade.api;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import snownee.jade.api.ui.IElement;
import snownee.jade.api.ui.IElementHelper;

public class ITooltip {
  private final List<Map<IElement.Align, List<IElement>>> rows = new ArrayList<>();

  private static Map<IElement.Align, List<IElement>> newRow() {
    Map<IElement.Align, List<IElement>> row = new EnumMap<>(IElement.Align.class);
    for (IElement.Align a : IElement.Align.values()) row.put(a, new ArrayList<>());
    return row;
  }

  public void add(class_2561 text) {
    add(IElementHelper.get().text(text));
  }

  public void add(IElement element) {
    rows.add(newRow());
    append(element);
  }

  public void append(IElement element) {
    if (rows.isEmpty()) rows.add(newRow());
    append(rows.size() - 1, element);
  }

  public void append(int index, IElement element) {
    // Every element lands in the LEFT list here; Jade places each element by its own alignment.
    rows.get(index).get(IElement.Align.LEFT).add(element);
  }

  public List<IElement> get(int index, IElement.Align align) {
    return rows.get(index).get(align);
  }

  public void remove(class_2960 tag) {
    for (Map<IElement.Align, List<IElement>> row : rows) {
      row.values().forEach(l -> l.removeIf(e -> tag.equals(e.getTag())));
    }
  }

  public void clear() {
    rows.clear();
  }

  public boolean isEmpty() {
    return rows.isEmpty();
  }

  public int size() {
    return rows.size();
  }
}
