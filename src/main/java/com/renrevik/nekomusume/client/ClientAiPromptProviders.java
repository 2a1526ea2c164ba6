/*
 * Builds prompt providers backed by the Forge config prompt source. The two factories differ only
 * in how the request language is supplied: read from the client options each time the provider
 * asks, or fixed when the provider is created.
 */
package com.renrevik.nekomusume.client;

import com.renrevik.nekomusume.common.ai.http.ConfigurableExternalAiPromptProvider;
import com.renrevik.nekomusume.common.ai.http.ExternalAiPromptProvider;

import java.util.Locale;

import net.minecraft.client.Minecraft;

/**
 * 客户端从 Forge config 解析外接 AI prompt 来源。
 */
public final class ClientAiPromptProviders
{
    private ClientAiPromptProviders()
    {
    }

    /** 创建使用当前客户端语言的默认 prompt provider。 */
    public static ExternalAiPromptProvider fromConfig()
    {
        // The language is passed as a supplier, not a value, so the lookup happens whenever the
        // provider asks for it.
        return new ConfigurableExternalAiPromptProvider(
                new ConfigurableExternalAiPromptProvider.ForgeConfigPromptSource(),
                ClientAiPromptProviders::currentLanguageCode
        );
    }

    /** 创建带固定请求语言的客户端 prompt provider。 */
    public static ExternalAiPromptProvider fromConfig(String languageCode)
    {
        return new ConfigurableExternalAiPromptProvider(
                new ConfigurableExternalAiPromptProvider.ForgeConfigPromptSource(),
                () -> languageCode
        );
    }

    private static String currentLanguageCode()
    {
        Minecraft minecraft = Minecraft.getInstance();

        // Falls back to the JVM default locale tag while the client or its options are not
        // available.
        if (minecraft != null && minecraft.options != null)
        {
            return minecraft.options.languageCode;
        }

        return Locale.getDefault().toLanguageTag();
    }
}
