/*
 * Wraps client drawing calls for the screens: matrix pushes and pops through GlStateManager,
 * rectangle fills, strings, textured quads and scissor clipping, all through one held Minecraft
 * instance. Overloads that take text components first flatten them with TextComponents.string, so
 * a null component draws as an empty string. blit binds the texture before it emits the quad.
 * enableScissor turns GUI coordinates into pixels using a scale computed here from the game
 * settings and from field_71443_c and field_71440_d. Clipping stays on until disableScissor is
 * called.
 */
package com.renrevik.nekomusume.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.ITextComponent;

import org.lwjgl.opengl.GL11;

/**
 * Small GL/GUI drawing layer used by the client screens.
 */
public final class LegacyGuiGraphics {
    private final Minecraft minecraft;

    public LegacyGuiGraphics(Minecraft minecraft) {
        // A null argument falls back to the instance from Minecraft.func_71410_x, so the other
        // methods use this.minecraft without null checks.
        this.minecraft = minecraft == null ? Minecraft.func_71410_x() : minecraft;
    }

    public Minecraft minecraft() {
        return this.minecraft;
    }

    public void push() {
        GlStateManager.func_179094_E();
    }

    public void pop() {
        GlStateManager.func_179121_F();
    }

    public void translate(float x, float y, float z) {
        GlStateManager.func_179109_b(x, y, z);
    }

    public void scale(float x, float y, float z) {
        GlStateManager.func_179152_a(x, y, z);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        Gui.func_73734_a(x1, y1, x2, y2, color);
    }

    public void drawString(FontRenderer font, ITextComponent text, int x, int y, int color, boolean shadow) {
        drawString(font, TextComponents.string(text), x, y, color, shadow);
    }

    public void drawString(FontRenderer font, String text, int x, int y, int color, boolean shadow) {
        // The shadow flag chooses between two font calls, and the shadowed one takes float
        // coordinates, so x and y are widened.
        if (shadow) {
            font.func_175063_a(text, (float) x, (float) y, color);
        } else {
            font.func_78276_b(text, x, y, color);
        }
    }

    public void drawCenteredString(FontRenderer font, ITextComponent text, int x, int y, int color) {
        drawCenteredString(font, TextComponents.string(text), x, y, color);
    }

    public void drawCenteredString(FontRenderer font, String text, int x, int y, int color) {
        // Centers the text by shifting it left by half its width, using integer division: a string
        // 41 wide starts 20 left of x. There is no shadow option; it always uses the same call as
        // the unshadowed drawString branch.
        font.func_78276_b(text, x - font.func_78256_a(text) / 2, y, color);
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, int u, int v,
                     int textureWidth, int textureHeight, int textureSheetWidth, int textureSheetHeight) {
        // The texture is bound first so that the quad emitted next samples it. width and height
        // are the on-screen size and textureWidth and textureHeight the region on the sheet, so
        // the two can differ and the region is stretched.
        this.minecraft.func_110434_K().func_110577_a(texture);
        drawTexturedModalRect(x, y, width, height, u, v, textureWidth, textureHeight, textureSheetWidth,
                textureSheetHeight);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        // The GUI box is scaled to pixels and Y is flipped from y2. With scale 2, field_71440_d
        // 1080 and the box (10,20)-(110,70), the result is x 20, y 1080-140=940, width 200, height
        // 100.
        int scale = this.scaledFactor();
        int scissorX = x1 * scale;
        int scissorY = this.minecraft.field_71440_d - y2 * scale;
        // Inverted corners give a size of zero rather than a negative one.
        int scissorWidth = Math.max(0, (x2 - x1) * scale);
        int scissorHeight = Math.max(0, (y2 - y1) * scale);
        GL11.glEnable(3089);
        GL11.glScissor(scissorX, scissorY, scissorWidth, scissorHeight);
    }

    public void disableScissor() {
        GL11.glDisable(3089);
    }

    // Computes the GUI scale factor from the game settings and the display size.
    private int scaledFactor() {
        int scale = 1;
        boolean unicode = this.minecraft.func_152349_b();
        // A null field_71474_y or a stored 0 both become 1000, so the loop below is then limited
        // only by the size checks.
        int fixedScale = this.minecraft.field_71474_y == null ? 0 : this.minecraft.field_71474_y.field_74335_Z;
        if (fixedScale == 0) {
            fixedScale = 1000;
        }

        // Each step needs the next scale to still leave at least 320 by 240 units. At 1920 by 1080
        // the checks pass for 2, 3 and 4 and fail at 5 (1080/5=216), giving a scale of 4.
        while (scale < fixedScale && this.minecraft.field_71443_c / (scale + 1) >= 320
                && this.minecraft.field_71440_d / (scale + 1) >= 240) {
            scale++;
        }

        // When func_152349_b returns true, an odd scale above 1 drops by one, so 3 becomes 2.
        if (unicode && scale % 2 != 0 && scale != 1) {
            scale--;
        }

        return Math.max(1, scale);
    }

    private static void drawTexturedModalRect(int x, int y, int width, int height, int u, int v,
                                              int textureWidth, int textureHeight,
                                              int textureSheetWidth, int textureSheetHeight) {
        // UVs are normalized by the sheet size: u 16 with textureWidth 32 on a sheet 256 wide
        // gives 0.0625 to 0.1875.
        float minU = (float) u / (float) textureSheetWidth;
        float maxU = (float) (u + textureWidth) / (float) textureSheetWidth;
        float minV = (float) v / (float) textureSheetHeight;
        float maxV = (float) (v + textureHeight) / (float) textureSheetHeight;
        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder buffer = tessellator.func_178180_c();
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        buffer.func_181668_a(7, DefaultVertexFormats.field_181707_g);
        // Vertices go in the order (x, larger y), (larger x, larger y), (larger x, y), (x, y),
        // each paired with the matching corner of the UV range.
        buffer.func_181662_b(x, y + height, 0.0D).func_187315_a(minU, maxV).func_181675_d();
        buffer.func_181662_b(x + width, y + height, 0.0D).func_187315_a(maxU, maxV).func_181675_d();
        buffer.func_181662_b(x + width, y, 0.0D).func_187315_a(maxU, minV).func_181675_d();
        buffer.func_181662_b(x, y, 0.0D).func_187315_a(minU, minV).func_181675_d();
        tessellator.func_78381_a();
    }
}
