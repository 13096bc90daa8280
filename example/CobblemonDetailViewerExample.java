// The example: does the host's part and no more. It opens the stand-in client, starts the mod
// from fabric.mod.json (main, then client), puts a Cobblemon Pokémon in front of the player, runs a
// tick and a frame, and prints what the Custom HUD panel drew.

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.authlib.GameProfile;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3966;
import net.minecraft.class_746;

public final class CobblemonDetailViewerExample {
  public static void main(String[] args) {
    FabricLoader.getInstance().setConfigDir(Path.of("target", "example-config"));
    class_310 client = new class_310(854, 480, 2);

    FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
    FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);

    class_1937 world = new class_1937();
    class_746 player = world.addEntity(new class_746(world, new GameProfile(UUID.randomUUID(), "Steve")));
    player.method_5808(0, 64, 0, 0, 0);
    client.field_1687 = world;
    client.field_1724 = player;

    Pokemon pokemon = new Pokemon(new Pokemon.Species("Eevee", class_2960.method_60655("cobblemon", "eevee"), 133));
    pokemon.setLevel(25);
    pokemon.setGender(Pokemon.Gender.FEMALE);
    pokemon.setTypes(List.of(new Pokemon.ElementalType("normal")));
    pokemon.setNature(new Pokemon.Nature("Timid"));
    PokemonEntity entity = world.addEntity(new PokemonEntity(world, pokemon));
    entity.method_5808(0, 64, 2, 0, 0);
    client.field_1765 = new class_3966(entity, entity.method_19538());

    client.tick();
    class_332 frame = client.render();
    frame.draws.stream().filter(d -> !d.kind().equals("fill")).forEach(System.out::println);
    client.close();
  }
}
