/*
 * Closeable sensor registration whose close declares no checked exception.
 */
package com.renrevik.nekomusume.client.status;

public interface ClientPlayerStatusRegistration extends AutoCloseable {

    @Override
    void close();
}
