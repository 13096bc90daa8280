// Stand-in for Cobblemon's hidden ability slot of a form.
package com.cobblemon.mod.common.pokemon.abilities;

import com.cobblemon.mod.common.pokemon.Pokemon;

public class HiddenAbility extends Pokemon.PotentialAbility {
  public HiddenAbility(Pokemon.AbilityTemplate template, int priority) {
    super(template, priority);
  }
}
