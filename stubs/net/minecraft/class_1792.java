// Stand-in for Minecraft's item (intermediary class_1792).
package net.minecraft;

public class class_1792 {}
