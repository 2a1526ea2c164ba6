// Stand-in for Minecraft's narratable GUI element: only a type here, nothing is narrated.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
