/*
 * Callback made on the receive thread for each non-EXIT line.
 */
package org.zalroria.net.event;

import org.zalroria.net.IClient;

public interface ReceiveInfoListener {
    public void onReceiveInfo(String info, IClient client);
}
