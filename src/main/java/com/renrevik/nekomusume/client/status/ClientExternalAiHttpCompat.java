/*
 * Sends a chat request to an external AI HTTP service and returns the reply text, in one of three
 * wire formats chosen by the settings' protocol. complete drives the flow: endpoint picks the URL
 * path, requestBody builds the JSON, readResponse reads the stream that matches the status, and
 * responseText picks the parser for that protocol. The settings object is held and read on each
 * call, and nothing else is kept between calls. Every failure comes out as an unchecked exception:
 * empty input, a status outside 2xx, blank reply text, and wrapped IOExceptions.
 */
package com.renrevik.nekomusume.client.status;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renrevik.nekomusume.common.ai.http.ExternalAiClient;
import com.renrevik.nekomusume.common.ai.http.ExternalAiMessage;
import com.renrevik.nekomusume.common.ai.http.ExternalAiProtocol;
import com.renrevik.nekomusume.common.ai.http.ExternalAiSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

public final class ClientExternalAiHttpCompat implements ExternalAiClient {
    private final ExternalAiSettings settings;

    public ClientExternalAiHttpCompat(ExternalAiSettings settings) {
        this.settings = settings;
    }

    @Override
    public String complete(List<ExternalAiMessage> messages) {
        // At least one message is required; a null list and an empty list are both rejected before
        // any connection opens.
        if (messages == null || messages.isEmpty()) {
            throw new IllegalArgumentException("External AI request requires at least one message.");
        }
        try {
            URL url = new URL(this.endpoint());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            // The long timeout is clamped to between 1 and Integer.MAX_VALUE before the int cast.
            // A value of 0 or below becomes 1 ms, and a huge value cannot wrap negative. The same
            // value bounds both connect and read.
            connection.setConnectTimeout((int) Math.max(1L, Math.min(Integer.MAX_VALUE, this.settings.getTimeoutMillis())));
            connection.setReadTimeout((int) Math.max(1L, Math.min(Integer.MAX_VALUE, this.settings.getTimeoutMillis())));
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // Credentials go out only when the key is non-blank. The messages protocol puts the
            // key in its own header, plus a version header from the settings. The two other
            // protocols send a Bearer authorization header.
            if (this.settings.getApiKey() != null && !this.settings.getApiKey().trim().isEmpty()) {
                if (this.settings.getProtocol() == ExternalAiProtocol.MESSAGES) {
                    connection.setRequestProperty("x-api-key", this.settings.getApiKey());
                    connection.setRequestProperty("anthropic-version", this.settings.getMessagesApiVersion());
                } else {
                    connection.setRequestProperty("Authorization", "Bearer " + this.settings.getApiKey());
                }
            }

            // The body is encoded to UTF-8 first because fixed-length streaming needs the exact
            // byte count, and that mode must be set before getOutputStream. A character count
            // would be wrong for non-ASCII text.
            byte[] body = this.requestBody(messages).getBytes(StandardCharsets.UTF_8);
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream output = connection.getOutputStream()) {
                output.write(body);
            }

            // For a status outside 2xx the error body is still read, so the exception can carry
            // its first 512 characters.
            int status = connection.getResponseCode();
            String responseBody = ClientExternalAiHttpCompat.readResponse(connection, status);
            if (status < 200 || status > 299) {
                throw new RuntimeException("External AI HTTP " + status + ": " + ClientExternalAiHttpCompat.truncate(responseBody, 512));
            }
            // The parsed text is trimmed, so a reply made only of whitespace counts as missing
            // text.
            String text = this.responseText(responseBody).trim();
            if (text.isEmpty()) {
                throw new RuntimeException("External AI response did not contain text.");
            }
            return text;
        } catch (IOException exception) {
            throw new RuntimeException("External AI HTTP request failed: " + exception.getMessage(), exception);
        }
    }

    private String endpoint() {
        // Any protocol value other than the two OpenAI ones goes to the messages path.
        if (this.settings.getProtocol() == ExternalAiProtocol.OPENAI_CHAT_COMPLETIONS) {
            return ClientExternalAiHttpCompat.appendPath(this.settings.getBaseUrl(), "v1/chat/completions");
        }
        if (this.settings.getProtocol() == ExternalAiProtocol.OPENAI_RESPONSES) {
            return ClientExternalAiHttpCompat.appendPath(this.settings.getBaseUrl(), "v1/responses");
        }
        return ClientExternalAiHttpCompat.appendPath(this.settings.getBaseUrl(), "v1/messages");
    }

    private String requestBody(List<ExternalAiMessage> messages) {
        JsonObject root = new JsonObject();
        root.addProperty("model", this.settings.getModel());
        // Chat completions sends the list under messages with streaming turned off; the responses
        // format sends the same list under input.
        if (this.settings.getProtocol() == ExternalAiProtocol.OPENAI_CHAT_COMPLETIONS) {
            root.add("messages", ClientExternalAiHttpCompat.messagesArray(messages));
            root.addProperty("stream", false);
            root.addProperty("temperature", this.settings.getTemperature());
        } else if (this.settings.getProtocol() == ExternalAiProtocol.OPENAI_RESPONSES) {
            root.add("input", ClientExternalAiHttpCompat.messagesArray(messages));
            root.addProperty("temperature", this.settings.getTemperature());
        } else {
            // For the messages protocol, system-role entries are taken out of the list and joined
            // with two newlines into a top-level system field, so entries A and B become A, a
            // blank line, then B. Other entries keep their order, and max_tokens is sent only for
            // this protocol.
            StringBuilder system = new StringBuilder();
            JsonArray anthropicMessages = new JsonArray();
            for (ExternalAiMessage message : messages) {
                if ("system".equals(message.getRole())) {
                    if (system.length() > 0) {
                        system.append("\n\n");
                    }
                    system.append(message.getContent());
                    continue;
                }
                anthropicMessages.add(ClientExternalAiHttpCompat.messageObject(message));
            }
            if (system.length() > 0) {
                root.addProperty("system", system.toString());
            }
            root.add("messages", anthropicMessages);
            root.addProperty("max_tokens", this.settings.getMaxTokens());
            root.addProperty("temperature", this.settings.getTemperature());
        }
        return root.toString();
    }

    private static JsonArray messagesArray(List<ExternalAiMessage> messages) {
        JsonArray array = new JsonArray();
        for (ExternalAiMessage message : messages) {
            array.add(ClientExternalAiHttpCompat.messageObject(message));
        }
        return array;
    }

    private static JsonObject messageObject(ExternalAiMessage message) {
        JsonObject object = new JsonObject();
        object.addProperty("role", message.getRole());
        object.addProperty("content", message.getContent());
        return object;
    }

    private String responseText(String body) {
        if (this.settings.getProtocol() == ExternalAiProtocol.OPENAI_CHAT_COMPLETIONS) {
            return ClientExternalAiHttpCompat.firstTextFromChatResponse(body);
        }
        if (this.settings.getProtocol() == ExternalAiProtocol.OPENAI_RESPONSES) {
            return ClientExternalAiHttpCompat.firstTextFromResponsesResponse(body);
        }
        return ClientExternalAiHttpCompat.firstTextFromMessagesResponse(body);
    }

    /**
     * Only the first choice is read. A missing or non-object choice, or a missing message, yields
     * an empty string, which complete turns into its no-text error.
     */
    private static String firstTextFromChatResponse(String body) {
        JsonObject root = ClientExternalAiHttpCompat.parseObject(body);
        JsonArray choices = ClientExternalAiHttpCompat.arrayOrNull(root, "choices");
        if (choices == null || choices.size() == 0 || !choices.get(0).isJsonObject()) {
            return "";
        }
        JsonObject choice = choices.get(0).getAsJsonObject();
        JsonObject message = ClientExternalAiHttpCompat.objectOrNull(choice, "message");
        return message == null ? "" : ClientExternalAiHttpCompat.textFromContent(message.get("content"));
    }

    /**
     * A non-blank top-level output_text is used first. Otherwise the result is the first non-empty
     * text found across the content lists of the output items, and entries that are not objects
     * are skipped.
     */
    private static String firstTextFromResponsesResponse(String body) {
        JsonObject root = ClientExternalAiHttpCompat.parseObject(body);
        String direct = ClientExternalAiHttpCompat.stringOrBlank(root.get("output_text"));
        if (!direct.isEmpty()) {
            return direct;
        }
        JsonArray output = ClientExternalAiHttpCompat.arrayOrNull(root, "output");
        if (output == null) {
            return "";
        }
        for (JsonElement item : output) {
            if (!item.isJsonObject()) {
                continue;
            }
            JsonArray contentList = ClientExternalAiHttpCompat.arrayOrNull(item.getAsJsonObject(), "content");
            if (contentList == null) {
                continue;
            }
            for (JsonElement content : contentList) {
                if (!content.isJsonObject()) {
                    continue;
                }
                String text = ClientExternalAiHttpCompat.stringOrBlank(content.getAsJsonObject().get("text"));
                if (!text.isEmpty()) {
                    return text;
                }
            }
        }
        return "";
    }

    /**
     * All content blocks are joined in order. Each adds its text, or its content value when text
     * is blank; values that are not primitives count as blank.
     */
    private static String firstTextFromMessagesResponse(String body) {
        JsonObject root = ClientExternalAiHttpCompat.parseObject(body);
        JsonArray contentList = ClientExternalAiHttpCompat.arrayOrNull(root, "content");
        if (contentList == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        for (JsonElement content : contentList) {
            if (!content.isJsonObject()) {
                continue;
            }
            JsonObject object = content.getAsJsonObject();
            String value = ClientExternalAiHttpCompat.stringOrBlank(object.get("text"));
            if (value.isEmpty()) {
                value = ClientExternalAiHttpCompat.stringOrBlank(object.get("content"));
            }
            text.append(value);
        }
        return text.toString();
    }

    /**
     * Accepts content as a plain primitive or as an array of parts. Each part adds its text, or
     * its content when text is blank. A JSON object or any other shape gives an empty string.
     */
    private static String textFromContent(JsonElement content) {
        if (content == null || content.isJsonNull()) {
            return "";
        }
        if (content.isJsonPrimitive()) {
            return content.getAsString();
        }
        if (!content.isJsonArray()) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        for (JsonElement part : content.getAsJsonArray()) {
            if (!part.isJsonObject()) {
                continue;
            }
            JsonObject object = part.getAsJsonObject();
            String value = ClientExternalAiHttpCompat.stringOrBlank(object.get("text"));
            if (value.isEmpty()) {
                value = ClientExternalAiHttpCompat.stringOrBlank(object.get("content"));
            }
            text.append(value);
        }
        return text.toString();
    }

    /**
     * When the body is not a JSON object, Gson throws here instead of returning empty, and
     * complete lets that exception through unwrapped.
     */
    private static JsonObject parseObject(String body) {
        return new JsonParser().parse(body).getAsJsonObject();
    }

    private static JsonArray arrayOrNull(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || !element.isJsonArray() ? null : element.getAsJsonArray();
    }

    private static JsonObject objectOrNull(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || !element.isJsonObject() ? null : element.getAsJsonObject();
    }

    /**
     * Any primitive goes through getAsString, so a number or boolean becomes its text form; null,
     * arrays and objects give an empty string.
     */
    private static String stringOrBlank(JsonElement element) {
        return element == null || !element.isJsonPrimitive() ? "" : element.getAsString();
    }

    private static String readResponse(HttpURLConnection connection, int status) throws IOException {
        // HttpURLConnection exposes the body of an error status only through getErrorStream, which
        // can return null; that case gives an empty body.
        InputStream input = status >= 200 && status <= 299 ? connection.getInputStream() : connection.getErrorStream();
        if (input == null) {
            return "";
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8))) {
            StringBuilder response = new StringBuilder();
            String line;
            // readLine drops line terminators, so a multi-line body is joined with no separator.
            // JSON parsing is unaffected, but error messages lose their line breaks.
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            return response.toString();
        }
    }

    /**
     * Slashes are stripped from both sides before the join. When the base already ends in /v1 and
     * the path starts with v1/, the repeated segment is dropped: base x/v1/ with v1/messages gives
     * x/v1/messages, and base x gives the same result. A null base leaves a bare path, which new
     * URL rejects with an IOException.
     */
    private static String appendPath(String baseUrl, String path) {
        String base = baseUrl == null ? "" : baseUrl.trim();
        String relative = path == null ? "" : path.trim();
        base = ClientExternalAiHttpCompat.trimEnd(base, '/');
        relative = ClientExternalAiHttpCompat.trimStart(relative, '/');
        if (relative.startsWith("v1/") && base.endsWith("/v1")) {
            return base + relative.substring("v1".length());
        }
        return base + "/" + relative;
    }

    /**
     * Removes every leading copy, not just one, so //a becomes a.
     */
    private static String trimStart(String text, char value) {
        while (text.startsWith(String.valueOf(value))) {
            text = text.substring(1);
        }
        return text;
    }

    private static String trimEnd(String text, char value) {
        while (text.endsWith(String.valueOf(value))) {
            text = text.substring(0, text.length() - 1);
        }
        return text;
    }

    private static String truncate(String text, int maxLength) {
        return text.length() <= maxLength ? text : text.substring(0, maxLength);
    }
}
