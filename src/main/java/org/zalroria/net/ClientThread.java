/*
 * Wraps one TCP socket for line-based text exchange. The socket comes either from connecting to a
 * host and port or from one already accepted by a server. start() opens a reader and writer on the
 * socket streams, launches a receive thread that runs run(), and then notifies the connection
 * listener. The receive thread reads lines, adds each to a buffer drained by getReceiveInfo and
 * passes it to the receive listener. It does this until an EXIT line, end of stream or an
 * exception, then closes the socket and notifies the disconnect listener.
 */
package org.zalroria.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

import org.zalroria.net.event.ConnectionListener;
import org.zalroria.net.event.DisconnectListener;
import org.zalroria.net.event.ReceiveInfoListener;

/**
 * 客户端连接类
 * 
 */
public class ClientThread implements Runnable, IClient {
    private Thread receiveThread;
    private DisconnectListener disconnectListener;
    private ReceiveInfoListener receiveInfoListener;
    private ConnectionListener connectionListener;
    /**
     * Lines received since the last getReceiveInfo call, appended with no separator, so "ab" then
     * "c" reads back as "abc".
     */
    private String receiveInfo = "";
    /**
     * Reason the receive loop last ended, set only by the receive thread.
     */
    private String errorInfo = "";
    private Socket client;
    private PrintWriter writer;
    private BufferedReader reader;

    /**
     * 构造函数
     * 
     * @param serverIP
     *            服务器地址
     * @param serverPort
     *            服务器端口
     * @throws UnknownHostException
     * @throws IOException
     */
    public ClientThread(String serverIP, int serverPort) throws UnknownHostException, IOException {
        // Connects immediately, so construction fails with an exception if the host is unknown or
        // the connection is refused.
        client = new Socket(serverIP, serverPort);
    }

    public ClientThread(Socket client) throws UnknownHostException, IOException {
        this.client = client;
    }

    public String getReceiveInfo() {
        // Returns what has arrived since the last call and clears it; this is synchronized
        // with the receive thread appending to the same field.
        synchronized (this) {
            String info = receiveInfo;
            receiveInfo = "";
            return info;
        }
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /**
     * Only one listener of each kind is held; each add replaces the previous one.
     */
    public void addReceiveInfoListener(ReceiveInfoListener receiveInfoListener) {
        this.receiveInfoListener = receiveInfoListener;
    }

    public void addDisconnectListener(DisconnectListener disconnectListener) {
        this.disconnectListener = disconnectListener;
    }

    public void addConnectionListener(ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    public String getHostAddress() {
        if (client != null && client.getInetAddress() != null) {
            return client.getInetAddress().getHostAddress();
        }
        return "";
    }

    public String getHostName() {
        if (client != null && client.getInetAddress() != null) {
            return client.getInetAddress().getHostName();
        }
        return "";
    }

    public boolean isConnected() {
        if (client != null) {
            // Socket.isConnected stays true after close, so isClosed is checked as well.
            return client.isConnected() && !client.isClosed();
        }
        return false;
    }

    public void sendInfo(String info) {
        // writer is created only in start(), so anything sent before start() is dropped;
        // PrintWriter does not throw on write errors.
        if (client.isConnected() && writer != null) {
            System.out.println("client " + getHostAddress() + " writer println: " + info);
            writer.println(info);
            writer.flush();
        }
    }

    public void start() throws IOException {
        // An unconnected socket makes start() do nothing: no streams, no thread, no connection
        // event.
        if (client.isConnected()) {
            reader = new BufferedReader(new InputStreamReader(client.getInputStream()));
            writer = new PrintWriter(new OutputStreamWriter(client.getOutputStream()));
            receiveThread = new Thread(this);
            receiveThread.start();
            // The listener is told after the thread starts, so a receive event can arrive before
            // the connection event.
            if (connectionListener != null) {
                connectionListener.onConnection(this);
            }
        }
    }

    public void stop() {
        try {
            // Closing the socket makes a blocked readLine throw, which ends the receive thread and
            // leads to its disconnect callback.
            client.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void run() {
        // Only the thread made in start() does any work here, so calling run() directly from
        // another thread returns at once.
        if (Thread.currentThread() == receiveThread) {
            String textLine;
            try {
                while (true) {
                    if (client.isConnected() && reader != null) {
                        textLine = reader.readLine();
                        if (textLine != null) {
                            // Matched without regard to case ("exit" and "Exit" too); ends the
                            // connection through the disconnect path below.
                            if (textLine.equalsIgnoreCase("EXIT")) {
                                errorInfo = "断开链接的命令。";
                                break;
                            }
                            synchronized (this) {
                                receiveInfo += textLine;
                            }
                            if (receiveInfoListener != null) {
                                // The listener runs on the receive thread, so the next line is not
                                // read until it returns.
                                receiveInfoListener.onReceiveInfo(textLine, this);
                                System.out.println("client " + getHostAddress() + " readLine: " + textLine);
                            }
                        } else {
                            // 对方已关闭连接，按断开处理
                            throw new IOException("end of stream");
                        }
                    }
                }
            } catch (Exception e) {
                // Also reached when stop() closes the socket from another thread, and for the
                // end-of-stream exception above.
                errorInfo = "链接已断开";
            }
            // Runs after every way out of the loop, so the disconnect listener is called once per
            // receive thread.
            stop();
            if (disconnectListener != null) {
                disconnectListener.onDisconnect(this);
            }
            System.out.println("client " + getHostAddress() + " disconnect");
        }
    }

}
