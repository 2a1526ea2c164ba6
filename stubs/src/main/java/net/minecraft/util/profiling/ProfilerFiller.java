// Stand-in for Minecraft's profiler; the mod only passes it along, so it records nothing.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    ProfilerFiller EMPTY = new ProfilerFiller() {
    };
}
