/*
 * Runs a local echo round trip and saves it to a spreadsheet. A ServerThread records each received
 * line with the sender's host address and sends it back to every connection. A ClientThread on
 * localhost sends the command-line lines and counts the echoes. Main then writes the recorded rows
 * as a single sheet and stops the server.
 */
package org.zalroria.example;

import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.zalroria.net.ClientThread;
import org.zalroria.net.ServerThread;
import org.zalroria.util.ExcelUtil;

/**
 * 示例: a ServerThread that sends each line it receives on to all connections, a ClientThread that
 * sends the given lines to it, and the lines the server received written to an .xls file.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.out.println("usage: Example <port> <file.xls> <line> [<line> ...]");
            return;
        }
        int port = Integer.parseInt(args[0]);
        final Vector<String[]> rows = new Vector<String[]>();
        final ServerThread server = new ServerThread(port);
        server.addConnectionListener(client -> System.out.println("connected: " + client.getHostAddress()));
        server.addReceiveInfoListener((info, client) -> {
            System.out.println("server received from " + client.getHostAddress() + ": " + info);
            rows.add(new String[] { client.getHostAddress(), info });
            server.sendInfo(info);
        });
        server.addDisconnectListener(client -> System.out.println("disconnected: " + client.getHostAddress()));
        server.startServer();

        // There is one count per line argument; for example, "8000 out.xls a b" gives 2. The timed
        // await's result is not checked, so after 5 seconds the export goes ahead with whatever
        // rows have arrived.
        final CountDownLatch echoes = new CountDownLatch(args.length - 2);
        ClientThread client = new ClientThread("localhost", port);
        client.addReceiveInfoListener((info, c) -> {
            System.out.println("client received: " + info);
            echoes.countDown();
        });
        client.start();
        for (int i = 2; i < args.length; i++) {
            client.sendInfo(args[i]);
        }
        echoes.await(5, TimeUnit.SECONDS);
        client.stop();

        // The map key becomes the sheet name, and each row holds two cells: the sender's host
        // address and the line.
        Map<String, Vector<String[]>> data = new LinkedHashMap<String, Vector<String[]>>();
        data.put("lines", rows);
        ExcelUtil.exportExcel(new FileOutputStream(args[1]), data);
        System.out.println("wrote " + rows.size() + " lines to " + args[1]);
        server.stopServer();
    }
}
