package com.renrevik.nekomusume.client.status;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renrevik.nekomusume.client.ambient.AmbientSpeechLine;
import com.renrevik.nekomusume.client.ambient.AmbientSpeechRegistration;
import com.renrevik.nekomusume.client.ambient.AmbientSpeechRule;
import com.renrevik.nekomusume.client.ambient.SimpleAmbientSpeechRule;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

class ClientPlayerStatusSpeechRulesTest {
    private final List<String> usable = new ArrayList<>();

    /** Priorities far above the bundled rules', so rules other tests left registered never win. */
    private AmbientSpeechRule rule(String name, int priority, long cooldownMillis) {
        return new SimpleAmbientSpeechRule(ResourceLocation.fromNamespaceAndPath("test", name), 100_000 + priority,
                context -> usable.contains(name),
                context -> name.equals("empty") ? null : AmbientSpeechLine.literal(name, 6, cooldownMillis));
    }

    private String select(long now) {
        return ClientPlayerStatusSpeechRules.select(now).map(line -> line.component().getString()).orElse("none");
    }

    @Test
    void highestPriorityReadyRuleWinsAndOnlyTheWinnerCoolsDown() {
        List<ClientPlayerStatusSpeechRegistrationHandle> handles = ClientPlayerStatusSpeechRules.register(AmbientSpeechRegistration.of(List.of(
                rule("low", 10, 1_000L), rule("high", 30, 5_000L), rule("tie", 10, 1_000L), rule("empty", 40, 0L), rule("again", 20, 0L))));
        try {
            usable.addAll(List.of("low", "high", "tie", "empty"));
            // A rule that yields no line is passed over.
            assertEquals("high", select(1_000L));
            // Equal priority: the earlier registration wins.
            assertEquals("low", select(1_000L));
            assertEquals("tie", select(1_000L));
            assertEquals("none", select(1_999L));
            // Ready again exactly when the cooldown ends.
            assertEquals("low", select(2_000L));
            assertEquals("tie", select(2_000L));
            assertEquals("high", select(6_000L));
            // A zero cooldown can win every time; an unusable rule never does.
            usable.add("again");
            assertEquals("again", select(7_000L));
            assertEquals("again", select(7_000L));
            usable.remove("again");
            // Registering an id again clears its cooldown.
            ClientPlayerStatusSpeechRules.registerRule(rule("high", 30, 5_000L));
            assertEquals("high", select(7_000L));
        } finally {
            handles.forEach(ClientPlayerStatusSpeechRegistrationHandle::close);
            ClientPlayerStatusSpeechRules.unregister(ResourceLocation.fromNamespaceAndPath("test", "high"));
        }
    }
}
