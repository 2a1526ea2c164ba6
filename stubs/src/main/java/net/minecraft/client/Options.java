// Stand-in for Minecraft's client options: the language and whether the HUD is hidden.
package net.minecraft.client;

public class Options {
    public String languageCode = "en_us";
    public boolean hideGui;
}
