/*
 * Keeps a client-side dialogue tree and walks it one reply at a time. replaceNodes groups loaded
 * nodes by parent into an immutable map held in CHILDREN_BY_PARENT, using Optional.empty() as the
 * key for root nodes, and CURRENT_NODE remembers the node last answered. selectableChoices lists
 * the children of the current node, or the roots when there is no current node or it has no
 * children. chooseReply and nextReply pick one of those, draw a random reply line from it and make
 * it the new current node. Both references are replaced with a single set, so a reload swaps in
 * the whole map at once.
 */
package com.renrevik.nekomusume.client.dialogue.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class DialogueFlowRuntime {
    public static final Random RANDOM = new Random();
    public static final AtomicReference<Map<Optional<ResourceLocation>, List<DialogueFlowNode>>> CHILDREN_BY_PARENT = new AtomicReference<>(Map.of());
    public static final AtomicReference<ResourceLocation> CURRENT_NODE = new AtomicReference<>();

    private DialogueFlowRuntime() {
    }

    /**
     * A null current node counts as still existing, so only a node id missing from the new list
     * clears it; each parent's child list keeps the input order.
     */
    public static void replaceNodes(List<DialogueFlowNode> nodes) {
        ResourceLocation current = CURRENT_NODE.get();
        Map<Optional<ResourceLocation>, List<DialogueFlowNode>> mutable = new LinkedHashMap<>();
        boolean currentStillExists = current == null;
        for (DialogueFlowNode node : nodes) {
            mutable.computeIfAbsent(node.parentId(), ignored -> new ArrayList<>()).add(node);
            if (node.id().equals(current)) {
                currentStillExists = true;
            }
        }

        Map<Optional<ResourceLocation>, List<DialogueFlowNode>> immutable = new LinkedHashMap<>();
        mutable.forEach((parent, children) -> immutable.put(parent, List.copyOf(children)));
        CHILDREN_BY_PARENT.set(Map.copyOf(immutable));

        if (!currentStillExists) {
            CURRENT_NODE.set(null);
        }
    }

    public static Optional<DialogueFlowReply> nextReply() {
        return nextReplyFrom(selectableChoices());
    }

    public static List<DialogueFlowChoice> selectableChoices() {
        Map<Optional<ResourceLocation>, List<DialogueFlowNode>> childrenByParent = CHILDREN_BY_PARENT.get();
        ResourceLocation current = CURRENT_NODE.get();
        List<DialogueFlowNode> candidates = childrenByParent.getOrDefault(Optional.ofNullable(current), List.of());
        // A leaf current node falls back to the roots, so the choices wrap around to the start of
        // the tree; with no current node the lookup above has already used the roots.
        if (candidates.isEmpty() && current != null) {
            candidates = childrenByParent.getOrDefault(Optional.empty(), List.of());
        }

        return candidates.stream()
                .map(node -> new DialogueFlowChoice(node.id(), node.choiceOrFallback().getString()))
                .toList();
    }

    public static Optional<DialogueFlowReply> chooseReply(ResourceLocation nodeId) {
        if (nodeId == null) {
            return Optional.empty();
        }
        Map<Optional<ResourceLocation>, List<DialogueFlowNode>> childrenByParent = CHILDREN_BY_PARENT.get();
        ResourceLocation current = CURRENT_NODE.get();
        List<DialogueFlowNode> candidates = childrenByParent.getOrDefault(Optional.ofNullable(current), List.of());
        // Unlike selectableChoices, this path also clears CURRENT_NODE, so a nodeId that matches
        // no root still leaves the walk back at the start.
        if (candidates.isEmpty() && current != null) {
            CURRENT_NODE.set(null);
            candidates = childrenByParent.getOrDefault(Optional.empty(), List.of());
        }

        for (DialogueFlowNode candidate : candidates) {
            if (candidate.id().equals(nodeId)) {
                return replyFrom(candidate);
            }
        }
        return Optional.empty();
    }

    private static Optional<DialogueFlowReply> nextReplyFrom(List<DialogueFlowChoice> choices) {
        if (choices.isEmpty()) {
            return Optional.empty();
        }

        // Picks uniformly among the offered choices and routes through chooseReply, which resolves
        // the same candidate list again from the live state.
        return chooseReply(choices.get(RANDOM.nextInt(choices.size())).id());
    }

    private static Optional<DialogueFlowReply> replyFrom(DialogueFlowNode node) {
        if (node == null) {
            return Optional.empty();
        }
        CURRENT_NODE.set(node.id());
        // Needs a non-empty replies list, since Random.nextInt throws for a bound of zero.
        Component reply = node.replies().get(RANDOM.nextInt(node.replies().size()));
        return Optional.of(new DialogueFlowReply(reply.getString(), node.mood()));
    }

    public static void reset() {
        CURRENT_NODE.set(null);
    }

    public static int loadedNodeCount() {
        // Each node is added under exactly one parent key, so summing the child lists counts every
        // loaded node once.
        return CHILDREN_BY_PARENT.get().values().stream().mapToInt(List::size).sum();
    }

    public record DialogueFlowReply(String reply, String mood) {
        public DialogueFlowReply {
            reply = reply == null ? "" : reply;
            mood = mood == null ? "" : mood;
        }
    }

    public record DialogueFlowChoice(ResourceLocation id, String label) {
        public DialogueFlowChoice {
            label = label == null || label.isBlank() ? id.toString() : label;
        }
    }
}
