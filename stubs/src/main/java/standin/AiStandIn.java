// Stand-in for the external AI service (an OpenAI / Messages style HTTP API). This is NOT the real
// service: it is a small local server on 127.0.0.1 that answers the three protocols the mod's
// ExternalAiHttpClient speaks, computing its text from the request with plain rules.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AiStandIn {
    private static final String CHAT = "/v1/chat/completions";
    private static final String RESPONSES = "/v1/responses";
    private static final String MESSAGES = "/v1/messages";
    private static final Pattern WORRY = Pattern.compile("\\b(danger\\w*|hurt\\w*|help\\w*|die|dying|dead|pain\\w*|scared|afraid"
            + "|attack\\w*|creepers?|zombies?|skeletons?|lava|fire|drown\\w*|hungry|low health)\\b", Pattern.CASE_INSENSITIVE);
    // One record line of the compaction prompt: "  - [12] PLAYER_MESSAGE from dialog_panel: hello".
    private static final Pattern RECORD = Pattern.compile("^\\s*- \\[(-?\\d+)\\] ([A-Z_]+) from .*?: (.*)$");
    // One field line of the ambient snapshot: "- environment: overworld, day".
    private static final Pattern FIELD = Pattern.compile("^- ([a-zA-Z ]+): (.*)$");

    private final HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();

    private AiStandIn(HttpServer server) {
        this.server = server;
    }

    public static AiStandIn start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        AiStandIn standIn = new AiStandIn(server);
        for (String path : new String[]{CHAT, RESPONSES, MESSAGES}) {
            server.createContext(path, exchange -> standIn.handle(exchange, path));
        }
        server.start();
        return standIn;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public int requestCount() {
        return requests.get();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange, String path) throws IOException {
        requests.incrementAndGet();
        try (exchange) {
            if (!exchange.getRequestURI().getPath().equals(path)) {
                send(exchange, 404, error("not_found", "Unknown path " + exchange.getRequestURI().getPath()));
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, error("method_not_allowed", "Use POST"));
                return;
            }
            // Messages uses x-api-key plus a version header; the OpenAI shapes use a Bearer token.
            if (path.equals(MESSAGES)) {
                // Any non-blank x-api-key passes here, whereas the real Messages API also rejects
                // a key it does not recognise with 401.
                if (isBlank(exchange.getRequestHeaders().getFirst("x-api-key"))) {
                    send(exchange, 401, error("authentication_error", "Missing x-api-key header"));
                    return;
                }
                if (isBlank(exchange.getRequestHeaders().getFirst("anthropic-version"))) {
                    send(exchange, 400, error("invalid_request_error", "Missing anthropic-version header"));
                    return;
                }
            } else {
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                // Likewise any non-blank Bearer token passes, whereas the real OpenAI endpoints
                // reject unknown keys.
                if (auth == null || !auth.startsWith("Bearer ") || isBlank(auth.substring(7))) {
                    send(exchange, 401, error("authentication_error", "Missing Bearer API key"));
                    return;
                }
            }
            JsonObject response;
            try {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonObject request = JsonParser.parseString(body).getAsJsonObject();
                // A Responses input sent as a plain string, which the real API accepts, is not an
                // array here, so the cast throws and the caller gets 400.
                JsonArray messages = request.getAsJsonArray(path.equals(RESPONSES) ? "input" : "messages");
                String model = request.has("model") ? request.get("model").getAsString() : "stand-in";
                // A stream flag is ignored, so the answer always comes as one JSON body, never as
                // server-sent events.
                response = reply(path, model, answer(lastUserText(messages)));
            } catch (RuntimeException e) {
                send(exchange, 400, error("invalid_request_error", "Malformed request body"));
                return;
            }
            send(exchange, 200, response);
        }
    }

    /** Decides the kind of request from the parts the mod's prompt provider always adds. */
    static String answer(String user) {
        if (user.contains("Compaction snapshot:\n- start revision:")) {
            return compaction(user);
        }
        if (user.contains("Current game snapshot:\n") && user.contains("Output contract:\n")) {
            return ambient(user);
        }
        // A dialogue turn: the user message is the player's own text.
        JsonObject out = new JsonObject();
        out.addProperty("reply", "You said \"" + user.trim() + "\", nya!");
        out.addProperty("mood", mood(user));
        return out.toString();
    }

    private static String ambient(String user) {
        int start = user.indexOf("Current game snapshot:\n") + "Current game snapshot:\n".length();
        int end = user.indexOf("\n\nOutput contract:", start);
        String snapshot = end < 0 ? user.substring(start) : user.substring(start, end);
        List<String> seen = new ArrayList<>();
        String timestamp = "this moment";
        for (String line : snapshot.split("\n")) {
            Matcher m = FIELD.matcher(line.trim());
            if (!m.matches()) continue;
            String key = m.group(1).trim();
            String value = m.group(2).trim();
            if (key.equals("timestampMillis")) timestamp = value;
            else if (!value.equals("unknown") && !value.equals("none")) seen.add(key + " is " + value);
        }
        if (seen.isEmpty()) {
            return "Nya, all quiet at " + timestamp + ".";
        }
        return "Nya, I'm watching: " + String.join("; ", seen) + ".";
    }

    private static String compaction(String user) {
        List<String[]> records = new ArrayList<>();
        for (String line : user.substring(user.indexOf("Compaction snapshot:")).split("\n")) {
            Matcher m = RECORD.matcher(line);
            if (m.matches()) records.add(new String[]{m.group(1), m.group(2), m.group(3)});
        }
        JsonObject summary = new JsonObject();
        List<String> player = contents(records, "PLAYER_MESSAGE");
        summary.addProperty("relationshipSummary", "The player sent " + player.size() + " message(s) and the companion answered "
                + contents(records, "COMPANION_MESSAGE").size() + " time(s).");
        StringBuilder episode = new StringBuilder();
        for (String[] r : records) {
            episode.append(episode.length() == 0 ? "" : " / ").append(r[1].toLowerCase(Locale.ROOT)).append(": ").append(r[2]);
        }
        summary.addProperty("recentEpisodeSummary", records.isEmpty() ? "No new records."
                : "Revisions " + records.get(0)[0] + "-" + records.get(records.size() - 1)[0] + ": " + (episode.length() <= 300 ? episode : episode.substring(0, 297) + "..."));
        summary.add("stableFacts", array(player.stream().filter(s -> s.toLowerCase(Locale.ROOT).matches(".*\\b(my|i am|i'm)\\b.*")).toList()));
        summary.add("openThreads", array(player.stream().filter(s -> s.endsWith("?")).toList()));
        summary.addProperty("moodCarryover", mood(String.join(" ", player)));
        summary.add("playerPreferences", array(player.stream().filter(s -> s.toLowerCase(Locale.ROOT).matches(".*\\b(like|love|prefer|favorite)\\b.*")).toList()));
        summary.add("manifestationHints", array(contents(records, "AMBIENT_RESULT")));
        boolean redacted = records.stream().anyMatch(r -> r[2].contains("[redacted]"));
        summary.add("privacyNotes", array(redacted ? List.of("Some record content was redacted and left out.") : List.of()));
        return summary.toString();
    }

    private static String mood(String text) {
        return WORRY.matcher(text).find() ? "worried" : "happy";
    }

    /** The content of the last user turn (the mod sends every content as a plain string). */
    private static String lastUserText(JsonArray messages) {
        // Only the last user turn counts and system text is ignored; content sent as an array of
        // parts, which the real APIs allow, throws and becomes 400.
        String last = "";
        for (JsonElement element : messages) {
            JsonObject message = element.getAsJsonObject();
            if ("user".equals(message.get("role").getAsString())) last = message.get("content").getAsString();
        }
        return last;
    }

    private JsonObject reply(String path, String model, String text) {
        // Unlike the real services, no usage counts are returned, and the id reuses the request
        // counter, so the third request on the chat path gives chatcmpl-standin-3 when none
        // overlap.
        int n = requests.get();
        JsonObject root = new JsonObject();
        root.addProperty("model", model);
        if (path.equals(CHAT)) {
            JsonObject message = new JsonObject();
            message.addProperty("role", "assistant");
            message.addProperty("content", text);
            JsonObject choice = new JsonObject();
            choice.addProperty("index", 0);
            choice.add("message", message);
            choice.addProperty("finish_reason", "stop");
            root.addProperty("id", "chatcmpl-standin-" + n);
            root.addProperty("object", "chat.completion");
            root.add("choices", single(choice));
        } else if (path.equals(RESPONSES)) {
            JsonObject item = new JsonObject();
            item.addProperty("type", "message");
            item.addProperty("role", "assistant");
            item.add("content", single(textBlock("output_text", text)));
            root.addProperty("id", "resp_standin_" + n);
            root.addProperty("object", "response");
            root.addProperty("status", "completed");
            root.add("output", single(item));
        } else {
            root.addProperty("id", "msg_standin_" + n);
            root.addProperty("type", "message");
            root.addProperty("role", "assistant");
            root.add("content", single(textBlock("text", text)));
            root.addProperty("stop_reason", "end_turn");
        }
        return root;
    }

    private static List<String> contents(List<String[]> records, String kind) {
        return records.stream().filter(r -> r[1].equals(kind)).map(r -> r[2]).toList();
    }

    private static JsonObject textBlock(String type, String text) {
        JsonObject block = new JsonObject();
        block.addProperty("type", type);
        block.addProperty("text", text);
        return block;
    }

    private static JsonArray single(JsonElement element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }

    private static JsonArray array(List<String> values) {
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        return array;
    }

    private static JsonObject error(String type, String message) {
        JsonObject detail = new JsonObject();
        detail.addProperty("type", type);
        detail.addProperty("message", message);
        JsonObject root = new JsonObject();
        root.add("error", detail);
        return root;
    }

    private static boolean isBlank(String value) {
        return value == null || value.isBlank();
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
