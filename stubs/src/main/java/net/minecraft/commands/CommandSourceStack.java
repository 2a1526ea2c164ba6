// Stand-in for Minecraft's CommandSourceStack on the client: chat feedback is printed to the
// console as "[chat] <text>" and failures as "[chat:error] <text>".
package net.minecraft.commands;

import java.util.function.Supplier;
import net.minecraft.network.chat.Component;

public class CommandSourceStack {
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        print("[chat] ", message.get());
    }

    public void sendFailure(Component message) {
        print("[chat:error] ", message);
    }

    private static void print(String prefix, Component message) {
        System.out.println(prefix + message.getString());
        System.out.flush();
    }
}
