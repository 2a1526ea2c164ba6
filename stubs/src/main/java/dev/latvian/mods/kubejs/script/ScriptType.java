// Stand-in for KubeJS's script types (startup, server and client scripts).
package dev.latvian.mods.kubejs.script;

public enum ScriptType {
    STARTUP,
    SERVER,
    CLIENT;

    public boolean isStartup() {
        return this == STARTUP;
    }

    public boolean isServer() {
        return this == SERVER;
    }

    public boolean isClient() {
        return this == CLIENT;
    }
}
