package com.renrevik.nekomusume.client.status;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrevik.nekomusume.common.ai.http.ExternalAiMessage;
import com.renrevik.nekomusume.common.ai.http.ExternalAiProtocol;
import com.renrevik.nekomusume.common.ai.http.ExternalAiSettings;
import java.util.List;
import org.junit.jupiter.api.Test;
import standin.AiStandIn;

class ClientExternalAiHttpCompatTest {
    @Test
    void completesOverResponsesAndReportsAnErrorStatus() throws Exception {
        // Port 0 lets the server pick a free port, which port() then reports.
        AiStandIn ai = AiStandIn.start(0);
        List<ExternalAiMessage> messages = List.of(new ExternalAiMessage("system", "Be a cat."), new ExternalAiMessage("user", "Hi, nyan"));
        try {
            String base = "http://127.0.0.1:" + ai.port() + "/v1";
            // The returned string is the model text itself, still JSON-encoded, not a parsed
            // reply.
            assertEquals("{\"reply\":\"You said \\\"Hi, nyan\\\", nya!\",\"mood\":\"happy\"}", new ClientExternalAiHttpCompat(
                    new ExternalAiSettings(ExternalAiProtocol.OPENAI_RESPONSES, base, "k", "m", 5000, 0.7, 64, "")).complete(messages));
            RuntimeException error = assertThrows(RuntimeException.class, () -> new ClientExternalAiHttpCompat(
                    new ExternalAiSettings(ExternalAiProtocol.MESSAGES, base, "k", "m", 5000, 0.7, 64, "")).complete(messages));
            // The message starts with the HTTP status and continues with the raw error body.
            assertTrue(error.getMessage().startsWith("External AI HTTP 400: {\"error\":{\"type\":\"invalid_request_error\""), error.getMessage());
        } finally {
            // Stops the server even when an assertion fails, so its port is not left open.
            ai.stop();
        }
    }
}
