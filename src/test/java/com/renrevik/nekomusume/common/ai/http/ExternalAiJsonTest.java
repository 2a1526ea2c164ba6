/*
 * Pins down how ExternalAiJson reads model output: a dialogue reply with an optional mood, the
 * first text of a responses-style body, and a memory summary merged over the previous one.
 */
package com.renrevik.nekomusume.common.ai.http;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renrevik.nekomusume.common.ai.DialogueAiResponse;
import com.renrevik.nekomusume.common.memory.MemorySummary;
import java.util.List;
import org.junit.jupiter.api.Test;

class ExternalAiJsonTest {
    @Test
    void dialogueReplyReadsReplyAndMoodOrFallsBackToPlainText() {
        // A JSON object inside surrounding prose is still found, and its reply is trimmed.
        assertEquals(new DialogueAiResponse("Hi there", "happy"),
                ExternalAiJson.INSTANCE.dialogueResponseFromAiText("Sure: {\"reply\":\" Hi there \",\"mood\":\"happy\"} ok"));
        assertEquals(DialogueAiResponse.plain("Just a purr."), ExternalAiJson.INSTANCE.dialogueResponseFromAiText(" Just a purr.\n"));
        // Malformed JSON falls back to a plain reply containing the raw text.
        assertEquals(DialogueAiResponse.plain("{\"reply\": }"), ExternalAiJson.INSTANCE.dialogueResponseFromAiText("{\"reply\": }"));
        // An object without a reply field uses the whole text as the reply but still reads the
        // mood.
        assertEquals(new DialogueAiResponse("{\"mood\":\"sleepy\"}", "sleepy"), ExternalAiJson.INSTANCE.dialogueResponseFromAiText("{\"mood\":\"sleepy\"}"));
    }

    @Test
    void responsesReplySkipsOutputItemsWhoseContentIsNoArray() {
        // The item with null content and the item with string content are both skipped, so the
        // text comes from the third item.
        assertEquals("Hi", ExternalAiJson.INSTANCE.firstTextFromResponsesResponse(
                "{\"output\": [{\"type\": \"reasoning\", \"content\": null}, {\"content\": \"x\"}, {\"content\": [{\"text\": \"Hi\"}]}]}"));
    }

    @Test
    void summaryKeepsPreviousFieldsForMissingOnesAndTakesBrokenJsonAsEpisode() {
        MemorySummary previous = new MemorySummary("friends", "old", List.of("fact"), List.of(), "calm", List.of(), List.of(), List.of(), 3);
        // Missing fields keep the previous values ("friends", "calm"). An explicit empty
        // stableFacts clears "fact". In openThreads, the number becomes "1" and the object is
        // dropped. The revision is the 9 passed in, not the previous 3.
        MemorySummary parsed = ExternalAiJson.INSTANCE.summaryFromAiText("{\"recentEpisodeSummary\":\"new\",\"openThreads\":[\"a\",1,{}],\"stableFacts\":[]}", previous, 9);
        assertEquals(new MemorySummary("friends", "new", List.of(), List.of("a", "1"), "calm", List.of(), List.of(), List.of(), 9), parsed);
        // Unparsable text becomes the recent episode verbatim, and every other field is kept.
        assertEquals(new MemorySummary("friends", "{broken: }", List.of("fact"), List.of(), "calm", List.of(), List.of(), List.of(), 9), ExternalAiJson.INSTANCE.summaryFromAiText("{broken: }", previous, 9));
    }
}
