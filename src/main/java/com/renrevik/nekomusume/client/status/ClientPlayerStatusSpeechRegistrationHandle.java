/*
 * Closeable handle for one speech rule; close declares no checked exception.
 */
package com.renrevik.nekomusume.client.status;

public interface ClientPlayerStatusSpeechRegistrationHandle extends AutoCloseable {

    @Override
    void close();
}
