// Stand-in for Delta Client's Pokédex data: the research tasks it holds per species, keyed by
// national Pokédex number, each task as "done/total" progress.
package com.symstudios.deltaclient.pokedex;

import java.util.HashMap;
import java.util.Map;

public final class PokedexData {
  public static final PokedexData INSTANCE = new PokedexData();

  private final Map<Integer, ResearchTasks> researchTasks = new HashMap<>();

  private PokedexData() {}

  public Map<Integer, ResearchTasks> getResearchTasks() {
    return researchTasks;
  }

  /** The standard tasks and the completed flag, read through getters (Java cannot name a field catch). */
  public abstract static class StandardTasks {
    private final String catchProgress;
    private final String defeatProgress;
    private final String movesUsedProgress;
    private final boolean completedFlag;

    StandardTasks(String catchProgress, String defeat, String movesUsed, boolean completed) {
      this.catchProgress = catchProgress;
      this.defeatProgress = defeat;
      this.movesUsedProgress = movesUsed;
      this.completedFlag = completed;
    }

    public String getCatch() {
      return catchProgress;
    }

    public String getDefeat() {
      return defeatProgress;
    }

    public String getMovesUsed() {
      return movesUsedProgress;
    }

    public boolean getCompleted() {
      return completedFlag;
    }
  }

  /** One species' research: the standard tasks and the other kinds, null when the species has none. */
  public static final class ResearchTasks extends StandardTasks {
    public String evolve;

    public ResearchTasks(String catchProgress, String defeat, String movesUsed, boolean completed) {
      super(catchProgress, defeat, movesUsed, completed);
    }
  }
}
