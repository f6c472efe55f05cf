/*
 * Contract for one connection: register connection, receive and disconnect listeners, send text,
 * query the peer address and state, and start or stop the connection; ServerThread handles
 * accepted connections only through this interface.
 */
package org.zalroria.net;

import java.io.IOException;

import org.zalroria.net.event.ConnectionListener;
import org.zalroria.net.event.DisconnectListener;
import org.zalroria.net.event.ReceiveInfoListener;

public interface IClient {
    public void addReceiveInfoListener(ReceiveInfoListener receiveInfoListener);

    public void addDisconnectListener(DisconnectListener disconnectListener);

    public void addConnectionListener(ConnectionListener connectionListener);

    /**
     * 发送信息
     * 
     * @param info
     *            信息
     */
    public void sendInfo(String info);

    public boolean isConnected();

    public String getHostAddress();

    public String getHostName();

    /**
     * 开始服务
     * 
     * @throws IOException
     */
    public void start() throws IOException;

    /**
     * 停止服务
     */
    public void stop();
}
