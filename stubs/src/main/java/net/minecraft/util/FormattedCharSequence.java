// Stand-in for Minecraft's ordered, styled text: here just the plain characters of one line.
package net.minecraft.util;

public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = () -> "";

    String text();

    static FormattedCharSequence forward(String text) {
        return () -> text;
    }
}
