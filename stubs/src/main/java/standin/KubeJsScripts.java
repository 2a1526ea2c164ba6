// Stand-in for KubeJS's client script loading (launcher step 6): plugins from kubejs.plugins.txt,
// their client bindings, then <gameDir>/kubejs/client_scripts/*.js run with Rhino.
package standin;

import dev.latvian.mods.kubejs.plugin.KubeJSPlugin;
import dev.latvian.mods.kubejs.script.BindingRegistry;
import dev.latvian.mods.kubejs.script.ScriptType;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.NativeJavaClass;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.WrapFactory;

public final class KubeJsScripts {
    /**
     * Every Rhino context (also the ones entered later when Java calls a script function through
     * an interface, e.g. a sensor callback on the client thread) speaks ES6, Java strings,
     * numbers and booleans reach scripts as plain JS values, and a whole JS number passed to an
     * Object parameter arrives as a Long (3, not 3.0), other numbers as a Double.
     */
    private static final ContextFactory FACTORY = new ContextFactory() {
        @Override
        protected boolean hasFeature(Context context, int featureIndex) {
            return featureIndex == Context.FEATURE_INTEGER_WITHOUT_DECIMAL_PLACE || super.hasFeature(context, featureIndex);
        }

        @Override
        protected Context makeContext() {
            Context context = super.makeContext();
            context.setLanguageVersion(Context.VERSION_ES6);
            WrapFactory wrapFactory = new WrapFactory();
            wrapFactory.setJavaPrimitiveWrap(false);
            context.setWrapFactory(wrapFactory);
            return context;
        }
    };

    private KubeJsScripts() {
    }

    /**
     * Loads the plugins, collects their client bindings and runs the client scripts sorted by
     * name, printing "[kubejs] loaded <file>" or "[kubejs:error] <file>: <message>" for each.
     */
    public static void run(Path gameDir, ClassLoader loader) {
        Map<String, Object> bindings = bindings(plugins(loader), ScriptType.CLIENT);
        Path dir = gameDir.resolve("kubejs").resolve("client_scripts");
        if (!Files.isDirectory(dir)) {
            return;
        }
        List<Path> scripts;
        try (Stream<Path> files = Files.list(dir)) {
            scripts = files.filter(file -> file.getFileName().toString().endsWith(".js") && Files.isRegularFile(file))
                    .sorted()
                    .toList();
        } catch (IOException e) {
            System.out.println("[kubejs:error] " + dir + ": " + e.getMessage());
            return;
        }
        Context context = FACTORY.enterContext();
        try {
            ScriptableObject scope = context.initStandardObjects();
            bindings.forEach((name, value) -> ScriptableObject.putProperty(scope, name, value instanceof Class<?> type
                    ? new NativeJavaClass(scope, type)
                    : Context.javaToJS(value, scope)));
            for (Path script : scripts) {
                String name = script.getFileName().toString();
                try {
                    context.evaluateString(scope, Files.readString(script, StandardCharsets.UTF_8), name, 1, null);
                    System.out.println("[kubejs] loaded " + name);
                } catch (RhinoException e) {
                    System.out.println("[kubejs:error] " + name + ": " + e.getMessage());
                } catch (IOException | RuntimeException e) {
                    System.out.println("[kubejs:error] " + name + ": " + e);
                }
            }
        } finally {
            Context.exit();
        }
    }

    /**
     * One instance of each class named in every kubejs.plugins.txt on the class path (first word
     * of each line; blank lines and # comments skipped).
     */
    public static List<KubeJSPlugin> plugins(ClassLoader loader) {
        List<KubeJSPlugin> plugins = new ArrayList<>();
        List<URL> files;
        try {
            files = Collections.list(loader.getResources("kubejs.plugins.txt"));
        } catch (IOException e) {
            System.out.println("[kubejs:error] kubejs.plugins.txt: " + e.getMessage());
            return plugins;
        }
        for (URL file : files) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(file.openStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    String className = line.split("\\s+")[0];
                    try {
                        plugins.add((KubeJSPlugin) Class.forName(className, true, loader).getDeclaredConstructor().newInstance());
                    } catch (ReflectiveOperationException | ClassCastException | LinkageError e) {
                        System.out.println("[kubejs:error] " + className + ": " + e);
                    }
                }
            } catch (IOException e) {
                System.out.println("[kubejs:error] " + file + ": " + e.getMessage());
            }
        }
        return plugins;
    }

    public static Map<String, Object> bindings(List<KubeJSPlugin> plugins, ScriptType type) {
        BindingRegistry registry = new BindingRegistry(type);
        for (KubeJSPlugin plugin : plugins) {
            plugin.registerBindings(registry);
        }
        return registry.bindings();
    }
}
