// Stand-in for KubeJS's script types (server and client scripts).
package dev.latvian.mods.kubejs.script;

public enum ScriptType {
    SERVER,
    CLIENT;

    public boolean isServer() {
        return this == SERVER;
    }
}
