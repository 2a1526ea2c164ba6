// Stand-in for Brigadier's CommandSyntaxException: an unknown or incomplete command, with the
// position in the input where parsing stopped.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private static final int CONTEXT_AMOUNT = 10;
    private final String rawMessage;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String rawMessage, String input, int cursor) {
        super(rawMessage, null, false, false);
        this.rawMessage = rawMessage;
        this.input = input;
        this.cursor = cursor;
    }

    /**
     * Like Brigadier: "Unknown command at position 11: ...ko reload <--[HERE]".
     */
    @Override
    public String getMessage() {
        if (input == null || cursor < 0) {
            return rawMessage;
        }
        int cut = Math.min(input.length(), cursor);
        StringBuilder context = new StringBuilder();
        if (cut > CONTEXT_AMOUNT) {
            context.append("...");
        }
        context.append(input, Math.max(0, cut - CONTEXT_AMOUNT), cut).append("<--[HERE]");
        return rawMessage + " at position " + cursor + ": " + context;
    }
}
