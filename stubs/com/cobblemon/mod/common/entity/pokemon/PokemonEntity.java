// Stand-in for Cobblemon's Pokémon entity: a tameable living entity of type cobblemon:pokemon
// holding a Pokémon, owned by the Pokémon's owner. Loading it registers Cobblemon's entity type
// and the items this mod draws.
package com.cobblemon.mod.common.entity.pokemon;

import java.util.UUID;

import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.class_1299;
import net.minecraft.class_1321;
import net.minecraft.class_1792;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public class PokemonEntity extends class_1321 {
  public static final class_1299<PokemonEntity> TYPE = new class_1299<>(class_2960.method_60655("cobblemon", "pokemon"));

  static {
    class_7923.field_41178.register(class_2960.method_60655("cobblemon", "poke_ball"), new class_1792());
    class_7923.field_41178.register(class_2960.method_60655("cobblemon", "pc"), new class_1792());
    class_7923.field_41178.register(class_2960.method_60655("cobblemon", "master_ball"), new class_1792());
  }

  private final Pokemon pokemon;

  public PokemonEntity(class_1937 world, Pokemon pokemon) {
    super(TYPE, world, 1.0f, 1.0f);
    this.pokemon = pokemon;
  }

  public Pokemon getPokemon() {
    return pokemon;
  }

  @Override
  public UUID method_6139() {
    return pokemon.getOwnerUUID();
  }

  @Override
  public class_2561 method_5477() {
    return pokemon.getNickname() != null ? pokemon.getNickname() : class_2561.method_43470(pokemon.getSpecies().getName());
  }
}
