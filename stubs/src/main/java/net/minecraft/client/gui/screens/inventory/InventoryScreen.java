// Stand-in for Minecraft's inventory screen: only its static entity renderer, which prints one line and draws nothing.
package net.minecraft.client.gui.screens.inventory;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class InventoryScreen {
    private InventoryScreen() {
    }

    public static void renderEntityInInventoryFollowsAngle(
            GuiGraphics guiGraphics,
            int x1,
            int y1,
            int x2,
            int y2,
            int scale,
            float yOffset,
            float angleXComponent,
            float angleYComponent,
            LivingEntity entity
    ) {
        String name = entity instanceof Player player ? player.getGameProfile().getName() : entity.getClass().getSimpleName();
        String skin = entity instanceof AbstractClientPlayer player ? " skin=" + player.getSkin().texture() + " model=" + player.getSkin().model().name().toLowerCase(Locale.ROOT) : "";
        // Prints the call instead of drawing, whereas Minecraft's version renders the entity
        // inside the box, turned toward the given angles.
        System.out.println("[render] entity " + name + " at " + x1 + "," + y1 + " to " + x2 + "," + y2 + " size " + scale + skin);
    }
}
