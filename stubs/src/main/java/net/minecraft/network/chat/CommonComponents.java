// Stand-in for Minecraft's shared GUI texts (vanilla translation keys).
package net.minecraft.network.chat;

public class CommonComponents {
    public static final Component GUI_CANCEL = Component.translatable("gui.cancel");
    public static final Component OPTION_ON = Component.translatable("options.on");
    public static final Component OPTION_OFF = Component.translatable("options.off");
}
