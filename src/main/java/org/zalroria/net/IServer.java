/*
 * Contract for a server: register listeners for client events, broadcast text to all clients, and
 * start or stop accepting connections.
 */
package org.zalroria.net;

import java.io.IOException;

import org.zalroria.net.event.ConnectionListener;
import org.zalroria.net.event.DisconnectListener;
import org.zalroria.net.event.ReceiveInfoListener;

public interface IServer {

    public void addReceiveInfoListener(ReceiveInfoListener receiveInfoListener);

    public void addDisconnectListener(DisconnectListener disconnectListener);

    public void addConnectionListener(ConnectionListener connectionListener);

    public void sendInfo(String info);

    /**
     * 开始服务
     * 
     * @throws IOException
     */
    public void startServer() throws IOException;

    /**
     * 停止服务
     */
    public void stopServer();

}
