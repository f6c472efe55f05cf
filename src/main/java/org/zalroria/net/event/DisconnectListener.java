package org.zalroria.net.event;

import org.zalroria.net.IClient;

/**
 * Called from the receive thread when reading fails or the stream ends.
 */
public interface DisconnectListener {
    public void onDisconnect(IClient client);
}
