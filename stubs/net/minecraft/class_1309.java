// Stand-in for Minecraft's living entity (intermediary class_1309): health, max health, armor.
package net.minecraft;

public abstract class class_1309 extends class_1297 {
  private float health;
  private float maxHealth = 20.0f;
  private int armor;

  protected class_1309(class_1299<?> type, class_1937 world, float width, float height) {
    super(type, world, width, height);
    this.health = maxHealth;
  }

  public float method_6032() {
    return health;
  }

  public float method_6063() {
    return maxHealth;
  }

  /** Host side: the max-health attribute. */
  public void setMaxHealth(float maxHealth) {
    this.maxHealth = maxHealth;
  }

  public int method_6096() {
    return armor;
  }

  /** Host side: the armor attribute. */
  public void setArmor(int armor) {
    this.armor = armor;
  }
}
