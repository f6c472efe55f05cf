package org.zalroria.net.event;

import org.zalroria.net.IClient;

/**
 * Called once from the receive thread when reading fails, the stream ends or an EXIT line arrives.
 */
public interface DisconnectListener {
    public void onDisconnect(IClient client);
}
