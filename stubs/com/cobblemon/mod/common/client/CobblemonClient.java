// Stand-in for Cobblemon's client singleton: the player's party and PC stores, and the Pokédex
// knowledge per species.
package com.cobblemon.mod.common.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.class_2960;

public final class CobblemonClient {
  public static final CobblemonClient INSTANCE = new CobblemonClient();

  private final Storage storage = new Storage();
  private final Pokedex clientPokedexData = new Pokedex();

  private CobblemonClient() {}

  public Storage getStorage() {
    return storage;
  }

  public Pokedex getClientPokedexData() {
    return clientPokedexData;
  }

  public static final class Storage {
    private final Party myParty = new Party();
    private final Map<UUID, PC> pcStores = new LinkedHashMap<>();

    public Party getMyParty() {
      return myParty;
    }

    public Map<UUID, PC> getPcStores() {
      return pcStores;
    }
  }

  /** Six slots, empty ones null. */
  public static final class Party implements Iterable<Pokemon> {
    private final List<Pokemon> slots = new ArrayList<>(java.util.Collections.nCopies(6, null));

    public List<Pokemon> getSlots() {
      return slots;
    }

    @Override
    public Iterator<Pokemon> iterator() {
      return slots.stream().filter(Objects::nonNull).iterator();
    }
  }

  public static final class PC {
    private final List<Box> boxes = new ArrayList<>();

    public List<Box> getBoxes() {
      return boxes;
    }
  }

  /** Thirty slots, empty ones null. */
  public static final class Box {
    private final List<Pokemon> slots = new ArrayList<>(java.util.Collections.nCopies(30, null));

    public List<Pokemon> getSlots() {
      return slots;
    }
  }

  public static final class Pokedex {
    private final Map<class_2960, PokedexEntryProgress> knowledge = new HashMap<>();

    public void setKnowledge(class_2960 species, PokedexEntryProgress progress) {
      knowledge.put(species, progress);
    }

    public PokedexEntryProgress getHighestKnowledgeForSpecies(class_2960 species) {
      return knowledge.getOrDefault(species, PokedexEntryProgress.NONE);
    }
  }
}
