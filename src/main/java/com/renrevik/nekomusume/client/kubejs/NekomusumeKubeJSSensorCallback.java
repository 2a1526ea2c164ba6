/*
 * Script function the sensor calls each time it senses, receiving wrapped context and memory.
 */
package com.renrevik.nekomusume.client.kubejs;

@FunctionalInterface
public interface NekomusumeKubeJSSensorCallback {
    void sense(NekomusumeKubeJSStatusContext context, NekomusumeKubeJSStatusMemory memory);
}
