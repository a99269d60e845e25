/*
 * Accepts TCP connections on a background thread and hands each socket, together with the shared
 * SMSSender, to a new HTTPPostServer. The socket is bound in the constructor, so a busy port fails
 * there, and the accept loop starts only when startThread is called.
 */
package solravo;

import gui.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import smtpserver.SMSSender;

public class WebServer implements Runnable {

    private static int tcpPort = 25;
    private SMSSender smsSender;

    private static int maxConnections = 0;
    private ServerSocket listener;

    Thread thread;
    
    public WebServer(SMSSender s, int port) throws Exception {
        smsSender = s;
        tcpPort = port;

        listener = new ServerSocket(tcpPort);

        thread = new Thread(this);
    }
    
    public void startThread() {
        thread.start();
    }

    @Override
    public void run() {
        int i=0;

        // A maxConnections of 0 means no limit; with 3 the loop runs for i = 0, 1, 2, and failed
        // accepts also count.
        while (i++ < maxConnections || maxConnections == 0) {
            try {
                Socket server = listener.accept();
                Log.println("-- Conexión local entrante.");
                new HTTPPostServer(server, smsSender).start();
            } catch (IOException ioe) {
                // An accept failure is logged and the loop goes on waiting for the next
                // connection.
                String s = ioe.getMessage();
                System.out.println("e.webserver.IOException:|" + s + "|");
                Log.println("e.IOException:|" + s + "|");
            }
        }
    }
}
