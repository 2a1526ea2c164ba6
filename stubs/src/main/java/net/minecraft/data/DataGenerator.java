// Stand-in for Minecraft's data generator: collects the providers and runs them in order.
package net.minecraft.data;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class DataGenerator {
    private final PackOutput packOutput;
    private final List<DataProvider> providers = new ArrayList<>();

    public DataGenerator(Path outputFolder) {
        this.packOutput = new PackOutput(outputFolder);
    }

    public PackOutput getPackOutput() {
        return packOutput;
    }

    public <T extends DataProvider> T addProvider(boolean run, T provider) {
        if (run) {
            providers.add(provider);
        }
        return provider;
    }

    /**
     * Minecraft's version tracks file hashes in a cache, while here the providers just run in
     * order.
     */
    public void run() throws IOException {
        for (DataProvider provider : providers) {
            provider.run();
            System.out.println("[data] " + provider.getName());
        }
    }
}
