// Stand-in for Cobblemon's Pokémon model: one accessor for each thing this mod probes, and
// setters for the host. The small value types it hands out are nested here.
package com.cobblemon.mod.common.pokemon;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5250;

public class Pokemon {
  public enum Gender { MALE, FEMALE, GENDERLESS }

  public record Species(String getName, class_2960 getResourceIdentifier, int getNationalPokedexNumber) {}

  public record AbilityTemplate(String getName) {}

  /** An ability a form may have; the stand-in's hidden one is HiddenAbility. */
  public static class PotentialAbility {
    private final AbilityTemplate template;
    private final int priority;

    public PotentialAbility(AbilityTemplate template, int priority) {
      this.template = template;
      this.priority = priority;
    }

    public AbilityTemplate getTemplate() {
      return template;
    }

    public int getPriority() {
      return priority;
    }
  }

  public record Ability(AbilityTemplate getTemplate, String getDisplayName, int getPriority) {}

  public record FormData(List<PotentialAbility> getAbilities) {}

  public record Nature(String getDisplayName) {}

  public record ElementalType(String getName) {
    /**
     * Cobblemon's type display name is a translatable text, while this stub returns a literal of
     * the name with its first letter upper-cased, so fire shows as Fire in every language.
     */
    public class_5250 getDisplayName() {
      return class_2561.method_43470(Character.toUpperCase(getName.charAt(0)) + getName.substring(1));
    }
  }

  public record Mark(String getName, class_2960 getTexture) {}

  private final UUID uuid = UUID.randomUUID();
  private Species species;
  private class_5250 nickname;
  private float scaleModifier = 1.0f;
  private final Set<String> aspects = new LinkedHashSet<>();
  private Gender gender = Gender.GENDERLESS;
  private Ability ability;
  private FormData form = new FormData(List.of());
  /**
   * The nature starts null in this stub, whereas Cobblemon gives a new Pokémon a random nature.
   */
  private Nature nature;
  private ElementalType teraType;
  private List<ElementalType> types = List.of();
  private int level = 1;
  private final Set<Mark> marks = new LinkedHashSet<>();
  private UUID ownerUuid;

  public Pokemon(Species species) {
    this.species = species;
  }

  public UUID getUuid() { return uuid; }

  public Species getSpecies() { return species; }

  public class_5250 getNickname() { return nickname; }

  public void setNickname(class_5250 nickname) { this.nickname = nickname; }

  public float getScaleModifier() { return scaleModifier; }

  public void setScaleModifier(float scale) { this.scaleModifier = scale; }

  public Set<String> getAspects() { return aspects; }

  public Gender getGender() { return gender; }

  public void setGender(Gender gender) { this.gender = gender; }

  public Ability getAbility() { return ability; }

  public FormData getForm() { return form; }

  /** Host side: the form's possible abilities and the one this Pokémon has. */
  public void setAbility(FormData form, Ability ability) {
    this.form = form;
    this.ability = ability;
  }

  public Nature getNature() { return nature; }

  public void setNature(Nature nature) { this.nature = nature; }

  public ElementalType getTeraType() { return teraType; }

  public void setTeraType(ElementalType teraType) { this.teraType = teraType; }

  public List<ElementalType> getTypes() { return types; }

  public void setTypes(List<ElementalType> types) { this.types = types; }

  public int getLevel() { return level; }

  public void setLevel(int level) { this.level = level; }

  public Set<Mark> getMarks() { return marks; }

  public UUID getOwnerUUID() { return ownerUuid; }

  public void setOwnerUUID(UUID owner) { this.ownerUuid = owner; }
}
