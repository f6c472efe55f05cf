/*
 * Tests ServerThread and ClientThread over real localhost sockets, on a server started fresh for
 * each test on a free port. Server and client listeners push events into blocking queues, and poll
 * waits up to 5 seconds for each one. A timeout yields null, so a missing event fails an assertion
 * instead of hanging. Peer connects a client and pairs it with the connection object the server
 * reports. A subclass of the server can stop one chosen peer inside the next sendInfo call, so a
 * broadcast meets a connection that closes partway through.
 */
package org.zalroria.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ServerThreadTest {
    private int port;
    private ServerThread server;
    private BlockingQueue<String> received = new LinkedBlockingQueue<String>();
    private BlockingQueue<IClient> connected = new LinkedBlockingQueue<IClient>();
    private BlockingQueue<IClient> disconnected = new LinkedBlockingQueue<IClient>();
    private List<Peer> peers = new ArrayList<Peer>();
    /** Set by a test: this peer leaves, and the server drops it, before the next line goes out. */
    private Peer leavesOnNextSend;

    /** A ClientThread on localhost with its events, and its connection as the server holds it. */
    private class Peer {
        final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
        final BlockingQueue<IClient> gone = new LinkedBlockingQueue<IClient>();
        final ClientThread client;
        final IClient onServer;

        Peer() throws Exception {
            client = new ClientThread("localhost", port);
            client.addReceiveInfoListener((info, c) -> lines.add(info));
            client.addDisconnectListener(gone::add);
            client.start();
            peers.add(this);
            // The server-side object is matched to this peer only because each constructor waits
            // for its own connection event before the next Peer is made.
            onServer = poll(connected);
        }
    }

    private static <T> T poll(BlockingQueue<T> queue) throws InterruptedException {
        return queue.poll(5, TimeUnit.SECONDS);
    }

    @Before
    public void startServer() throws IOException {
        // Binding port 0 lets the system choose a free port, and closing the probe releases it for
        // ServerThread to bind.
        ServerSocket probe = new ServerSocket(0);
        port = probe.getLocalPort();
        probe.close();
        server = new ServerThread(port) {
            @Override
            public void sendInfo(String info, IClient client) {
                Peer leaving = leavesOnNextSend;
                // The field is cleared before acting, so later per-client sends within the same
                // broadcast don't stop the peer again.
                leavesOnNextSend = null;
                if (leaving != null) {
                    leaving.client.stop();
                    try {
                        // Waiting for the server's disconnect event ensures the connection is
                        // already dropped when the send continues.
                        poll(disconnected);
                    } catch (InterruptedException e) {
                        // An overriding method cannot add a checked exception, so the interrupt is
                        // rethrown as an AssertionError.
                        throw new AssertionError(e);
                    }
                }
                super.sendInfo(info, client);
            }
        };
        server.addReceiveInfoListener((info, client) -> received.add(info));
        server.addConnectionListener(connected::add);
        server.addDisconnectListener(disconnected::add);
        server.startServer();
    }

    @After
    public void stopAll() {
        for (Peer peer : peers) {
            peer.client.stop();
        }
        server.stopServer();
    }

    @Test
    public void linesArriveOnceAndInOrderEachWay() throws Exception {
        Peer first = new Peer();
        Peer second = new Peer();
        first.client.sendInfo("alpha");
        first.client.sendInfo("beta");
        first.client.sendInfo("gamma");
        assertEquals("alpha", poll(received));
        assertEquals("beta", poll(received));
        assertEquals("gamma", poll(received));

        server.sendInfo("one");
        server.sendInfo("two");
        // The two-argument form targets one connection, so "only" must appear in first's queue and
        // not in second's.
        server.sendInfo("only", first.onServer);
        server.sendInfo("end");
        for (String line : new String[] { "one", "two", "only", "end" }) {
            assertEquals(line, poll(first.lines));
        }
        for (String line : new String[] { "one", "two", "end" }) {
            assertEquals(line, poll(second.lines));
        }
        // The test expects the client to concatenate all received text and to clear it when read.
        assertEquals("onetwoonlyend", first.client.getReceiveInfo());
        assertEquals("", first.client.getReceiveInfo());
    }

    @Test
    public void broadcastReachesTheOthersWhenOneLeavesMidway() throws Exception {
        Peer first = new Peer();
        Peer second = new Peer();
        // The broadcast test relies on sendInfo(String) passing through the overridden
        // two-argument sendInfo; otherwise the third peer would never leave midway.
        leavesOnNextSend = new Peer();
        server.sendInfo("all");
        assertEquals("all", poll(first.lines));
        assertEquals("all", poll(second.lines));
    }

    @Test
    public void stopClosesTheConnectionOnBothSides() throws Exception {
        Peer first = new Peer();
        Peer second = new Peer();
        first.client.stop();
        assertFalse(first.client.isConnected());
        assertSame(first.client, poll(first.gone));
        assertEquals("链接已断开", first.client.getErrorInfo());
        assertSame(first.onServer, poll(disconnected));
        // A 200 ms wait with no second event checks that the disconnect listener fired exactly
        // once.
        assertNull(first.gone.poll(200, TimeUnit.MILLISECONDS));

        server.sendInfo("still");
        assertEquals("still", poll(second.lines));
    }

    @Test
    public void receivedExitEndsTheConnection() throws Exception {
        Peer first = new Peer();
        Peer second = new Peer();
        first.client.sendInfo("Exit");
        assertSame(first.onServer, poll(disconnected));
        // The cast expects the server to hold each connection as a ClientThread, with the close
        // reason kept in its error text.
        assertEquals("断开链接的命令。", ((ClientThread) first.onServer).getErrorInfo());
        assertSame(first.client, poll(first.gone));

        second.client.sendInfo("hello");
        assertEquals("hello", poll(received));
    }

    @Test
    public void stopServerFreesThePortAndStartServerListensAgain() throws Exception {
        server.stopServer();
        try {
            // ConnectException shows that stopServer released the listening port rather than just
            // ignoring new clients.
            new Socket("localhost", port).close();
            fail("connected to a stopped server");
        } catch (ConnectException expected) {
        }
        server.startServer();
        new Peer().client.sendInfo("again");
        assertEquals("again", poll(received));
    }
}
