// Stand-in for Minecraft's GUI drawing context: records the text and textures it is asked to draw, in
// call order, at the screen position the current pose puts them, and draws no pixels. The launcher
// prints drawLog() for a frame.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    private final int width;
    private final int height;
    private final PoseStack pose = new PoseStack();
    private final List<String> drawLog = new ArrayList<>();

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public PoseStack pose() {
        return pose;
    }

    /** x,y (and w,h) through the current pose, rounded to screen pixels. */
    private String at(int x, int y) {
        Vector3f point = pose.last().pose().transformPosition(x, y, 0, new Vector3f());
        return Math.round(point.x) + "," + Math.round(point.y);
    }

    private String size(int width, int height) {
        Matrix4f matrix = pose.last().pose();
        return Math.round(width * matrix.m00()) + "," + Math.round(height * matrix.m11());
    }

    /** Lines `[draw] x,y text` and `[blit] x,y w,h namespace:path`, in the order they were asked for. */
    public List<String> drawLog() {
        return Collections.unmodifiableList(drawLog);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        drawLog.add("[draw] " + at(x, y) + " " + text);
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.text(), x, y, color, dropShadow);
    }

    /** Recorded at the left edge the text is drawn from, x - width / 2. */
    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        String string = text.getString();
        drawString(font, string, x - font.width(string) / 2, y, color, true);
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float uOffset, float vOffset,
            int uWidth, int vHeight, int textureWidth, int textureHeight) {
        drawLog.add("[blit] " + at(x, y) + " " + size(width, height) + " " + texture);
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
    }

    public void enableScissor(int minX, int minY, int maxX, int maxY) {
    }

    public void disableScissor() {
    }
}
