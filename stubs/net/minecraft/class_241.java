// Stand-in for Minecraft's 2D float vector (intermediary class_241).
package net.minecraft;

public record class_241(float field_1343, float field_1342) {}
