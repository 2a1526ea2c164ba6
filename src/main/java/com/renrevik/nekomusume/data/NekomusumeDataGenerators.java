package com.renrevik.nekomusume.data;

import net.minecraft.data.DataGenerator;
import net.minecraft.data.PackOutput;
import net.neoforged.neoforge.data.event.GatherDataEvent;

/**
 * Adds the mod's data providers when the data run gathers them; both language files are client
 * assets.
 */
public final class NekomusumeDataGenerators {
    private NekomusumeDataGenerators() {
    }

    public static void gatherData(GatherDataEvent event) {
        DataGenerator generator = event.getGenerator();
        PackOutput output = generator.getPackOutput();
        generator.addProvider(event.includeClient(), new NekomusumeLanguageProvider(output, "en_us"));
        generator.addProvider(event.includeClient(), new NekomusumeChineseLanguageProvider(output));
    }
}
