/*
 * Accepts TCP connections on a port, wraps each in a ClientThread and relays its connection,
 * receive and disconnect events to listeners registered here. startServer opens the server socket
 * and starts an accept thread running watchThread; stopServer closes the socket, which ends that
 * loop. The client list is shared by the accept thread, client receive threads removing themselves
 * on disconnect, and callers of sendInfo. The server registers itself as each client's listener
 * before starting it, so no client event is missed.
 */
package org.zalroria.net;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CopyOnWriteArrayList;

import org.zalroria.net.event.ConnectionListener;
import org.zalroria.net.event.DisconnectListener;
import org.zalroria.net.event.ReceiveInfoListener;

/**
 * 服务器监听线程
 * 
 * 
 */
public class ServerThread implements IServer, DisconnectListener, ReceiveInfoListener, ConnectionListener {
    private ServerSocket server;
    private int port = 9258;
    /**
     * Copy-on-write, so a broadcast iterates a snapshot while clients are added or removed on
     * other threads.
     */
    private CopyOnWriteArrayList<IClient> clientList = new CopyOnWriteArrayList<IClient>();
    private ReceiveInfoListener receiveInfoListener;
    private DisconnectListener disconnectListener;
    private ConnectionListener connectionListener;

    public ServerThread(int port) {
        this.port = port;
    }

    public void onDisconnect(IClient client) {
        if (clientList != null && clientList.size() > 0 && client != null) {
            // Called on the client's receive thread; drops the client from the broadcast list
            // before notifying the outer listener.
            clientList.remove(client);
        }
        if (disconnectListener != null) {
            disconnectListener.onDisconnect(client);
        }
        System.out.println("server.onDisconnect");
    }

    public void onReceiveInfo(String info, IClient client) {
        if (receiveInfoListener != null) {
            // Forwarded on the sending client's receive thread, not on the accept thread.
            receiveInfoListener.onReceiveInfo(info, client);
        }
        System.out.println("server.onReceiveInfo " + info);
    }

    public void onConnection(IClient client) {
        if (connectionListener != null) {
            connectionListener.onConnection(client);
        }
        System.out.println("server.onConnection");
    }

    private Runnable watchThread = new Runnable() {
        public void run() {
            Socket clientSocket;
            try {
                while (true) {
                    // Blocks until a client connects; throws once stopServer closes the socket.
                    clientSocket = server.accept();
                    IClient client = new ClientThread(clientSocket);
                    client.addDisconnectListener(ServerThread.this);
                    client.addReceiveInfoListener(ServerThread.this);
                    client.addConnectionListener(ServerThread.this);
                    // Added before start so a disconnect arriving right away finds it in the list
                    // to remove.
                    clientList.add(client);
                    try {
                        client.start();
                    } catch (IOException e) {
                        // Only this connection is dropped; the loop goes on accepting.
                        clientList.remove(client);
                        client.stop();
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                // stopServer() ends this loop by closing the socket; that is no error.
                if (!server.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void addReceiveInfoListener(ReceiveInfoListener receiveInfoListener) {
        this.receiveInfoListener = receiveInfoListener;
    }

    @Override
    public void addDisconnectListener(DisconnectListener disconnectListener) {
        this.disconnectListener = disconnectListener;
    }

    @Override
    public void addConnectionListener(ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.zalroria.net.IServer#startServer()
     */
    @Override
    public void startServer() throws IOException {
        // A Thread can only be started once, so each start gets a new one.
        if (server == null || server.isClosed()) {
            // Binding fails with an exception if the port is in use, and then no accept thread
            // starts.
            server = new ServerSocket(port);
            new Thread(watchThread).start();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.zalroria.net.IServer#stopServer()
     */
    @Override
    public void stopServer() {
        try {
            if (server != null) {
                // Only stops accepting; clients already connected stay open.
                server.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.zalroria.net.IServer#sendInfo(java.lang.String)
     */
    @Override
    public void sendInfo(String info) {
        if (clientList != null && clientList.size() > 0) {
            for (IClient client : clientList) {
                // Each client gets the same text as one line.
                sendInfo(info, client);
            }
        }
    }

    public void sendInfo(String info, IClient client) {
        // Null text and closed or unconnected clients are skipped silently.
        if (info != null && client != null && client.isConnected()) {
            client.sendInfo(info);
        }
    }
}
