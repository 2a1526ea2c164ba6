/*
 * Binds the NekomusumeKubeJS static methods to the script name Nekomusume for every script type
 * except server scripts.
 */
package com.renrevik.nekomusume.client.kubejs;

import dev.latvian.mods.kubejs.plugin.KubeJSPlugin;
import dev.latvian.mods.kubejs.script.BindingRegistry;

public final class NekomusumeKubeJSPlugin implements KubeJSPlugin {
    @Override
    public void registerBindings(BindingRegistry bindings) {
        if (!bindings.type().isServer()) {
            bindings.add("Nekomusume", NekomusumeKubeJS.class);
        }
    }
}
