/*
 * Drives ExternalAiHttpClient.complete over real HTTP for every ExternalAiProtocol. The first test
 * checks that each protocol returns the AiStandIn reply text unchanged and that an HTTP 401
 * becomes an ExternalAiHttpException. The second test captures the raw messages-protocol request
 * body to check its JSON shape, and checks that a whitespace-only reply is rejected.
 */
package com.renrevik.nekomusume.common.ai.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.http.HttpClient;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.jupiter.api.Test;
import standin.AiStandIn;

class ExternalAiHttpClientTest {
    /**
     * There is one system message and one user message; the expected reply echoes the user text.
     */
    private static final List<ExternalAiMessage> MESSAGES = List.of(
            new ExternalAiMessage("system", "Be a cat."), new ExternalAiMessage("user", "I am hurt"));

    /**
     * Of these settings, only the 64 is checked, as max_tokens in the second test.
     */
    static String complete(ExternalAiProtocol protocol, String baseUrl, String key) {
        ExternalAiSettings settings = new ExternalAiSettings(protocol, baseUrl, key, "m", 5000, 0.5, 64, "2023-06-01");
        return new ExternalAiHttpClient(settings, HttpClient.newHttpClient()).complete(MESSAGES);
    }

    @Test
    void eachProtocolRoundTripsThroughTheStandInAndNon2xxThrows() throws Exception {
        AiStandIn ai = AiStandIn.start(0);
        try {
            String base = "http://127.0.0.1:" + ai.port();
            for (ExternalAiProtocol protocol : ExternalAiProtocol.values()) {
                // A base URL ending in /v1/ is accepted. The second test shows a bare base URL
                // reaching /v1/messages too.
                assertEquals("{\"reply\":\"You said \\\"I am hurt\\\", nya!\",\"mood\":\"worried\"}", complete(protocol, base + "/v1/", "k"), protocol.name());
                // A blank key gets a 401, and the exception message is "External AI HTTP 401: "
                // followed by the response body.
                ExternalAiHttpException error = assertThrows(ExternalAiHttpException.class, () -> complete(protocol, base, " "));
                assertTrue(error.getMessage().startsWith("External AI HTTP 401: {\"error\":{\"type\":\"authentication_error\""), error.getMessage());
            }
        } finally {
            ai.stop();
        }
    }

    @Test
    void messagesRequestMovesSystemToTopLevelAndBlankReplyThrows() throws Exception {
        AtomicReference<String> body = new AtomicReference<>();
        // Port 0 lets the operating system choose a free port, which is read back through
        // getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/messages", exchange -> {
            body.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The text block holds only spaces, so the client must treat it as no text.
            byte[] reply = "{\"content\":[{\"type\":\"text\",\"text\":\"  \"}]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            ExternalAiHttpException error = assertThrows(ExternalAiHttpException.class,
                    () -> complete(ExternalAiProtocol.MESSAGES, "http://127.0.0.1:" + server.getAddress().getPort(), "k"));
            assertEquals("External AI response did not contain text.", error.getMessage());
            JsonObject request = JsonParser.parseString(body.get()).getAsJsonObject();
            // The system message becomes the top-level system field, and only the user message
            // stays in the messages array.
            assertEquals("Be a cat.", request.get("system").getAsString());
            assertEquals("[{\"role\":\"user\",\"content\":\"I am hurt\"}]", request.get("messages").toString());
            assertEquals(64, request.get("max_tokens").getAsInt());
        } finally {
            server.stop(0);
        }
    }
}
