// Stand-in for Minecraft's registry key: here only the location (dimension keys).
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {
}
