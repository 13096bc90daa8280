// Stand-in for Minecraft's client player (intermediary class_746): records chat it receives.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

public class class_746 extends class_1657 {
  public final List<class_2561> chat = new ArrayList<>();

  public class_746(class_1937 world, GameProfile profile) {
    super(world, profile);
  }

  public void method_43496(class_2561 message) {
    chat.add(message);
  }
}
