// Stand-in for Minecraft's text component: literal or translatable text with arguments, siblings
// and a colour; getString() resolves translations through the current Language.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    Integer getColor();

    MutableComponent copy();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
