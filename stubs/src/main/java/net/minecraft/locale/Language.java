// Stand-in for Minecraft's language table: the lang files of the current language from the
// classpath's assets/<namespace>/lang/, falling back to en_us and then to the key itself.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class Language {
    public static final String DEFAULT = "en_us";
    private static Language instance = new Language(Map.of());
    private final Map<String, String> table;

    private Language(Map<String, String> table) {
        this.table = table;
    }

    public static Language getInstance() {
        return instance;
    }

    /** Loads en_us and then the given language over it, from every namespace on the classpath. */
    public static void load(String code, Iterable<String> namespaces) {
        Map<String, String> table = new HashMap<>();
        read(DEFAULT, namespaces, table);
        if (!DEFAULT.equals(code)) {
            read(code, namespaces, table);
        }
        instance = new Language(table);
    }

    private static void read(String code, Iterable<String> namespaces, Map<String, String> table) {
        for (String namespace : namespaces) {
            try {
                Enumeration<URL> files = Language.class.getClassLoader().getResources("assets/" + namespace + "/lang/" + code + ".json");
                while (files.hasMoreElements()) {
                    try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                        json.entrySet().forEach(entry -> table.put(entry.getKey(), entry.getValue().getAsString()));
                    }
                }
            } catch (IOException exception) {
                throw new IllegalStateException("Could not read language " + code, exception);
            }
        }
    }

    public String getOrDefault(String key) {
        return table.getOrDefault(key, key);
    }
}
