// Stand-in for Minecraft's font: every character is 6 px wide and a line is 9 px high; split wraps
// at the last space that fits (or mid-word when there is none) and at line breaks.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    private static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.text());
    }

    /** The longest start of the text that is at most maxWidth wide. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int chars = Math.min(Math.max(0, maxWidth / CHAR_WIDTH), text.codePointCount(0, text.length()));
        return text.substring(0, text.offsetByCodePoints(0, chars));
    }

    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            int[] chars = paragraph.codePoints().toArray();
            int start = 0;
            while (chars.length - start > perLine) {
                int end = start + perLine;
                int space = end;
                while (space > start && chars[space] != ' ') {
                    space--;
                }
                if (space > start) {
                    lines.add(line(chars, start, space));
                    start = space + 1;
                } else {
                    lines.add(line(chars, start, end));
                    start = end;
                }
            }
            if (start < chars.length || start == 0) {
                lines.add(line(chars, start, chars.length));
            }
        }
        return lines;
    }

    private static FormattedCharSequence line(int[] chars, int start, int end) {
        return FormattedCharSequence.forward(new String(chars, start, end - start));
    }
}
