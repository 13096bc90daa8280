package com.velnozo;

import java.nio.file.Files;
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
import net.minecraft.class_3966;
import net.minecraft.class_746;

import org.lwjgl.glfw.GLFW;

/**
 * The host's part for tests: one client and one start of the mod per test JVM (each test class
 * runs in its own), a world with the player at the origin looking along +z, and Pokémon to put in
 * front of it.
 */
final class TestHost {
  static class_310 client;
  static Path configDir;
  static class_1937 world;
  static class_746 player;
  /** Settings file text written into the config folder before the mod starts, when set. */
  static String settingsFile;

  private TestHost() {}

  /** Opens the client and starts the mod from fabric.mod.json, main then client, once. */
  static class_310 start(String... loadedMods) throws Exception {
    if (client != null) return client;
    configDir = Files.createTempDirectory("cdv-config");
    FabricLoader loader = FabricLoader.getInstance();
    loader.setConfigDir(configDir);
    if (settingsFile != null) Files.writeString(configDir.resolve("cobblemon-detail-viewer.json"), settingsFile);
    for (String mod : loadedMods) loader.addMod(mod, "1.0.0");
    client = new class_310(854, 480, 2);
    loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
    loader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
    return client;
  }

  /** A fresh world holding the player at the origin, looking along +z. */
  static class_746 joinWorld() {
    world = new class_1937();
    player = world.addEntity(new class_746(world, new GameProfile(UUID.randomUUID(), "Steve")));
    player.method_5808(0, 64, 0, 0, 0);
    client.field_1687 = world;
    client.field_1724 = player;
    return player;
  }

  static Pokemon pokemon(String species, int dex) {
    return new Pokemon(new Pokemon.Species(species, class_2960.method_60655("cobblemon", species.toLowerCase()), dex));
  }

  /** The wild, shiny, alpha, level-25 male Pokémon with two types, a tera type, one mark and a hidden ability. */
  static Pokemon showcase() {
    Pokemon p = pokemon("Charizard", 6);
    p.setLevel(25);
    p.setGender(Pokemon.Gender.MALE);
    p.setScaleModifier(1.25f);
    p.getAspects().add("shiny");
    p.getAspects().add("alpha");
    p.setTypes(List.of(new Pokemon.ElementalType("fire"), new Pokemon.ElementalType("flying")));
    p.setTeraType(new Pokemon.ElementalType("dragon"));
    p.setNature(new Pokemon.Nature("Adamant"));
    p.getMarks().add(new Pokemon.Mark("Lunchtime Mark", class_2960.method_60655("cobblemon", "textures/gui/mark/lunchtime.png")));
    Pokemon.AbilityTemplate solarPower = new Pokemon.AbilityTemplate("solarpower");
    p.setAbility(new Pokemon.FormData(List.of(
            new Pokemon.PotentialAbility(new Pokemon.AbilityTemplate("blaze"), 0),
            new com.cobblemon.mod.common.pokemon.abilities.HiddenAbility(solarPower, 2))),
        new Pokemon.Ability(solarPower, "Solar Power", 2));
    return p;
  }

  /** Spawns the Pokémon `distance` blocks in front of the player, at eye height. */
  static PokemonEntity spawn(Pokemon pokemon, double distance) {
    PokemonEntity e = world.addEntity(new PokemonEntity(world, pokemon));
    e.method_5808(0, 65, distance, 0, 0);
    return e;
  }

  /** Puts the crosshair on the entity, as the game's own pick would. */
  static void lookAt(PokemonEntity e) {
    client.field_1765 = new class_3966(e, e.method_19538());
  }

  static String config() throws Exception {
    return Files.readString(configDir.resolve("cobblemon-detail-viewer.json"));
  }

  /** Moves the real pointer through the X server to a GUI point, ticking until GLFW reports it. */
  static void pointerTo(int guiX, int guiY) throws Exception {
    long h = client.method_22683().method_4490();
    int[] wx = new int[1], wy = new int[1];
    GLFW.glfwGetWindowPos(h, wx, wy);
    int px = (int) (guiX * client.method_22683().method_4495());
    int py = (int) (guiY * client.method_22683().method_4495());
    xdotool("mousemove", String.valueOf(wx[0] + px), String.valueOf(wy[0] + py));
    tickUntil(() -> client.field_1729.method_1603() == px && client.field_1729.method_1604() == py);
  }

  /** Presses or releases the real left button through the X server, ticking until GLFW reads it. */
  static void leftButton(boolean down) throws Exception {
    xdotool(down ? "mousedown" : "mouseup", "1");
    int state = down ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE;
    tickUntil(() -> GLFW.glfwGetMouseButton(client.method_22683().method_4490(), GLFW.GLFW_MOUSE_BUTTON_LEFT) == state);
  }

  static void xdotool(String... args) throws Exception {
    List<String> cmd = new java.util.ArrayList<>(List.of("xdotool"));
    cmd.addAll(List.of(args));
    if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0) throw new IllegalStateException("xdotool failed: " + cmd);
  }

  static void tickUntil(java.util.function.BooleanSupplier seen) throws Exception {
    for (int i = 0; i < 200; i++) {
      client.tick();
      if (seen.getAsBoolean()) return;
      Thread.sleep(5);
    }
    throw new AssertionError("GLFW never saw the X server's input");
  }
}
