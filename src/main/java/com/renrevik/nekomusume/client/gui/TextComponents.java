/*
 * Static helpers that build text components and flatten, trim and translate strings for the GUI
 * code, with null input treated as empty text instead of failing.
 */
package com.renrevik.nekomusume.client.gui;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.resources.I18n;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextComponentTranslation;

/**
 * Tiny text-component helpers.
 */
public final class TextComponents {
    private TextComponents() {
    }

    public static ITextComponent empty() {
        return new TextComponentString("");
    }

    public static ITextComponent literal(String text) {
        return new TextComponentString(text == null ? "" : text);
    }

    public static ITextComponent translatable(String key, Object... args) {
        return new TextComponentTranslation(key, args);
    }

    public static String string(ITextComponent component) {
        // Null gives an empty string, so LegacyGuiGraphics can pass a null component straight to
        // the font.
        return component == null ? "" : component.func_150260_c();
    }

    public static String trim(FontRenderer font, ITextComponent component, int width) {
        return font.func_78269_a(string(component), width);
    }

    public static String tr(String key, Object... args) {
        String translated = I18n.func_135052_a(key, args);
        // When the lookup returns null or the key itself, the key is returned, so a missing
        // translation shows as the raw key.
        return translated == null || translated.equals(key) ? key : translated;
    }

    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
