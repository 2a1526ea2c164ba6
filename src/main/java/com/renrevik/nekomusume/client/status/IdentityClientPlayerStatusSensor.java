/*
 * On each sense call, writes the sample time, a world key, and the client's language code into the
 * memory bank.
 */
package com.renrevik.nekomusume.client.status;

import java.util.Locale;

/**
 * Client-side identity sensor.
 *
 * Side: client only. It supplies the client world/language identity.
 */
public final class IdentityClientPlayerStatusSensor extends BaseClientPlayerStatusSensor {
    public IdentityClientPlayerStatusSensor() {
        super("identity", 1_000, 1_000L);
    }

    @Override
    public void sense(ClientPlayerStatusContext context, ClientPlayerStatusMemoryBank memory) {
        memory.remember(ClientPlayerStatusMemoryKeys.TIMESTAMP_MILLIS, context.nowMillis());
        // The prefix 'client:' plus the dimension id keeps this key apart from keys built in other
        // ways.
        memory.remember(ClientPlayerStatusMemoryKeys.WORLD_KEY,
                "client:" + context.level().dimension().location());
        String languageCode;
        // When client options are absent, the JVM default locale's tag (such as en-US) is used;
        // otherwise the option's code is stored as it is.
        if (context.minecraft().options == null) {
            languageCode = Locale.getDefault().toLanguageTag();
        } else {
            languageCode = context.minecraft().options.languageCode;
        }
        memory.remember(ClientPlayerStatusMemoryKeys.LANGUAGE_CODE, languageCode);
    }
}
