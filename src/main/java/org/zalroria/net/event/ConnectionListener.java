/*
 * Callback made once a client's streams and receive thread are ready.
 */
package org.zalroria.net.event;

import org.zalroria.net.IClient;

public interface ConnectionListener {
    public void onConnection(IClient client);
}
