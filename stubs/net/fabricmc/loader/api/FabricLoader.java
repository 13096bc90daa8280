// Stand-in for Fabric Loader. The host part decides which mods are loaded and where the config
// folder is; entrypoints are read from the fabric.mod.json files on the class path.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class FabricLoader {
  private static final FabricLoader INSTANCE = new FabricLoader();

  private final Map<String, ModContainer> mods = Collections.synchronizedMap(new LinkedHashMap<>());
  private ObjectShare objectShare = new ObjectShare();
  private Path configDir = Path.of("config");

  public static FabricLoader getInstance() {
    return INSTANCE;
  }

  /** Host side: marks a mod as loaded. */
  public void addMod(String id, String version) {
    mods.put(id, new ModContainer(id, version));
  }

  public void setConfigDir(Path dir) {
    this.configDir = dir;
  }

  public boolean isModLoaded(String id) {
    return mods.containsKey(id);
  }

  public Optional<ModContainer> getModContainer(String id) {
    return Optional.ofNullable(mods.get(id));
  }

  public Path getConfigDir() {
    return configDir;
  }

  public ObjectShare getObjectShare() {
    return objectShare;
  }

  /** Creates every entrypoint of this kind named in a fabric.mod.json, in class path order. */
  public <T> List<T> getEntrypoints(String key, Class<T> type) {
    List<T> out = new ArrayList<>();
    try {
      for (URL url : Collections.list(getClass().getClassLoader().getResources("fabric.mod.json"))) {
        JsonObject json;
        try (var r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
          json = JsonParser.parseReader(r).getAsJsonObject();
        }
        mods.putIfAbsent(json.get("id").getAsString(),
            new ModContainer(json.get("id").getAsString(), json.get("version").getAsString()));
        JsonObject eps = json.getAsJsonObject("entrypoints");
        if (eps == null || !eps.has(key)) continue;
        for (JsonElement e : eps.getAsJsonArray(key)) {
          out.add(type.cast(Class.forName(e.getAsString()).getDeclaredConstructor().newInstance()));
        }
      }
    } catch (ReflectiveOperationException | java.io.IOException e) {
      throw new IllegalStateException("entrypoint '" + key + "' could not be created", e);
    }
    return out;
  }
}
