// Stand-in for KubeJS's BindingRegistry: collects the global names plugins add for one script
// type. A Class value is bound as the class itself (its static members), anything else as an object.
package dev.latvian.mods.kubejs.script;

import java.util.LinkedHashMap;
import java.util.Map;

public class BindingRegistry {
    private final ScriptType type;
    private final Map<String, Object> bindings = new LinkedHashMap<>();

    public BindingRegistry(ScriptType type) {
        this.type = type;
    }

    public ScriptType type() {
        return type;
    }

    public void add(String name, Object value) {
        bindings.put(name, value);
    }

    public Map<String, Object> bindings() {
        return bindings;
    }
}
