// Stand-in for Cobblemon's PC screen: a preview Pokémon, and a storage widget whose box and party
// slots know their bounds and hold Pokémon, with the PC stores behind it.
package com.cobblemon.mod.common.client.gui.pc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

public class PCGUI extends class_437 {
  public Pokemon previewPokemon;
  private final Storage storage;

  /** Lays out a box of the given PC (6 x 5 slots of 20 px) and the party (one column of 6). */
  public PCGUI(CobblemonClient.PC pc, int boxIndex) {
    super(class_2561.method_43470("PC"));
    this.storage = new Storage(pc, boxIndex);
  }

  public Storage getStorage() {
    return storage;
  }

  @Override
  public void method_25394(class_332 gg, int mouseX, int mouseY, float delta) {
    for (Slot s : storage.boxSlots) gg.method_25294(s.x, s.y, s.x + Slot.SIZE, s.y + Slot.SIZE, 0xFF303030);
  }

  public static final class Storage {
    public final List<Slot> boxSlots = new ArrayList<>();
    public final List<Slot> partySlots = new ArrayList<>();
    private final CobblemonClient.PC pc;

    Storage(CobblemonClient.PC pc, int boxIndex) {
      this.pc = pc;
      List<Pokemon> box = pc.getBoxes().get(boxIndex).getSlots();
      for (int i = 0; i < box.size(); i++) boxSlots.add(new Slot(140 + (i % 6) * Slot.SIZE, 40 + (i / 6) * Slot.SIZE, box, i));
      List<Pokemon> party = CobblemonClient.INSTANCE.getStorage().getMyParty().getSlots();
      for (int i = 0; i < party.size(); i++) partySlots.add(new Slot(60, 40 + i * Slot.SIZE, party, i));
    }

    public Map<UUID, CobblemonClient.PC> getPcStores() {
      return Map.of(UUID.randomUUID(), pc);
    }
  }

  public static final class Slot {
    static final int SIZE = 20;
    final int x, y;
    private final List<Pokemon> source;
    private final int index;

    Slot(int x, int y, List<Pokemon> source, int index) {
      this.x = x;
      this.y = y;
      this.source = source;
      this.index = index;
    }

    public boolean isHovered(double mouseX, double mouseY) {
      return mouseX >= x && mouseY >= y && mouseX < x + SIZE && mouseY < y + SIZE;
    }

    public Pokemon getPokemon() {
      return source.get(index);
    }
  }
}
