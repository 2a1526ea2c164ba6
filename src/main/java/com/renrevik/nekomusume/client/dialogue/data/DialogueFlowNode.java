/*
 * An immutable dialogue node with an id, an optional parent id, an optional choice line, at least
 * one reply and a mood. The constructor enforces these rules, and choiceOrFallback shows the id
 * when there is no choice text.
 */
package com.renrevik.nekomusume.client.dialogue.data;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public record DialogueFlowNode(
        ResourceLocation id,
        ResourceLocation parent,
        Component choice,
        List<Component> replies,
        String mood
) {
    public DialogueFlowNode {
        Objects.requireNonNull(id, "id");
        replies = List.copyOf(Objects.requireNonNull(replies, "replies"));
        // A null mood becomes empty, and "  happy " is stored as "happy".
        mood = mood == null ? "" : mood.trim();
        if (replies.isEmpty()) {
            throw new IllegalArgumentException("Dialogue flow node " + id + " must define at least one reply.");
        }
    }

    public Optional<ResourceLocation> parentId() {
        return Optional.ofNullable(parent);
    }

    public Component choiceOrFallback() {
        return choice == null ? Component.literal(id.toString()) : choice;
    }
}
