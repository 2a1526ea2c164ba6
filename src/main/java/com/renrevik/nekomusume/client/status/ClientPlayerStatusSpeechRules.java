/*
 * Holds the registered ambient speech rules and their cooldowns in shared static collections, and
 * picks at most one line per call. Rules are tried from highest priority down, and the oldest
 * comes first among equals. A rule is skipped while its cooldown deadline lies in the future, when
 * it refuses the context, or when it yields no line. The first rule that yields a line wins, and a
 * positive cooldown on that line blocks the rule until the deadline.
 */
package com.renrevik.nekomusume.client.status;

import com.renrevik.nekomusume.client.ambient.AmbientSpeechContext;
import com.renrevik.nekomusume.client.ambient.AmbientSpeechLine;
import com.renrevik.nekomusume.client.ambient.AmbientSpeechRegistration;
import com.renrevik.nekomusume.client.ambient.AmbientSpeechRule;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.resources.ResourceLocation;

public final class ClientPlayerStatusSpeechRules {

    /**
     * Only priority is reversed, so priority 10 comes before 5; among equal priorities the lower
     * order number, the earlier registration, comes first.
     */
    public static final Comparator<ClientPlayerStatusSpeechRuleEntry> ENTRY_ORDER = Comparator
            .comparingInt((ClientPlayerStatusSpeechRuleEntry entry) -> entry.rule().priority())
            .reversed()
            .thenComparingLong(ClientPlayerStatusSpeechRuleEntry::order);
    /**
     * A copy-on-write list, so select iterates a fixed snapshot while registrations change it.
     */
    static final CopyOnWriteArrayList<ClientPlayerStatusSpeechRuleEntry> RULES = new CopyOnWriteArrayList<>();
    /**
     * Maps a rule id to the earliest millisecond at which the rule may speak again; a missing id
     * means the rule is ready.
     */
    static final Map<ResourceLocation, Long> COOLDOWNS = new ConcurrentHashMap<>();
    static final AtomicLong ORDER = new AtomicLong();

    static List<ClientPlayerStatusSpeechRegistrationHandle> register(AmbientSpeechRegistration registration) {
        Objects.requireNonNull(registration, "registration");
        // Null rules are dropped and the rest are registered in list order. A later rule with the
        // same id as an earlier one replaces it, so the earlier handle then removes nothing.
        return registration.rules()
                .stream()
                .filter(Objects::nonNull)
                .map(ClientPlayerStatusSpeechRules::registerRule)
                .toList();
    }

    static ClientPlayerStatusSpeechRegistrationHandle registerRule(AmbientSpeechRule rule) {
        Objects.requireNonNull(rule, "rule");
        // Replacing a rule by id also clears its cooldown, so a re-registered rule can speak at
        // once.
        unregister(rule.id());
        ClientPlayerStatusSpeechRuleEntry entry = new ClientPlayerStatusSpeechRuleEntry(rule, ORDER.getAndIncrement());
        RULES.add(entry);
        return () -> {
            // Record equality includes the unique order number, so this removes only this entry.
            // The cooldown is cleared only if the entry was still present, so closing a handle
            // that was replaced leaves the newer rule's cooldown alone.
            if (RULES.remove(entry)) {
                COOLDOWNS.remove(rule.id());
            }
        };
    }

    static boolean unregister(ResourceLocation id) {
        Objects.requireNonNull(id, "id");
        COOLDOWNS.remove(id);
        // Removes every entry with this id and returns whether any existed.
        return RULES.removeIf(entry -> entry.rule().id().equals(id));
    }

    static Optional<AmbientSpeechLine> select(long nowMillis) {
        AmbientSpeechContext context = AmbientSpeechContext.from(nowMillis);
        // Sorting comes first, so candidates keep priority order. canUse and selectLine run for
        // every ready rule, because toList collects all candidates even though only the first one
        // is used.
        List<ClientPlayerStatusRuleCandidate> ruleCandidates = RULES.stream()
                .sorted(ENTRY_ORDER)
                .filter(entry -> isReady(entry.rule().id(), nowMillis))
                .filter(entry -> entry.rule().canUse(context))
                .map(entry -> ruleCandidate(entry, context))
                .flatMap(Optional::stream)
                .toList();
        return selectRule(ruleCandidates, nowMillis);
    }

    static Optional<ClientPlayerStatusRuleCandidate> ruleCandidate(
            ClientPlayerStatusSpeechRuleEntry entry,
            AmbientSpeechContext context
    ) {
        return entry.rule().selectLine(context).map(line -> new ClientPlayerStatusRuleCandidate(entry, line));
    }

    static Optional<AmbientSpeechLine> selectRule(List<ClientPlayerStatusRuleCandidate> ruleCandidates, long nowMillis) {
        return ruleCandidates.stream()
                .findFirst()
                .map(candidate -> {
                    // Only the winning rule gets a cooldown: at now 1000 with a line cooldown of
                    // 3000, that rule is blocked until 4000.
                    markCooldown(candidate.entry().rule().id(), nowMillis, candidate.line().cooldownMillis());
                    return candidate.line();
                });
    }

    static boolean isReady(ResourceLocation id, long nowMillis) {
        // The check is inclusive, so at exactly the deadline the rule is ready again.
        return COOLDOWNS.getOrDefault(id, 0L) <= nowMillis;
    }

    static void markCooldown(ResourceLocation id, long nowMillis, long cooldownMillis) {
        // A zero or negative cooldown leaves any earlier deadline in place rather than clearing
        // it.
        if (cooldownMillis > 0L) {
            COOLDOWNS.put(id, nowMillis + cooldownMillis);
        }
    }
}
