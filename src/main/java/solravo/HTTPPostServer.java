/*
 * Handles one accepted socket on its own thread. run reads the request line and headers with
 * readLine, reads exactly Content-Length bytes of body and decodes its form fields. It then either
 * queues an SmsMessage on the shared SMSSender or answers 400. Every reply goes through answer as
 * plain-text HTTP/1.0, and the socket is closed when run ends, whatever happened.
 */
package solravo;

import gui.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import sms.SmsMessage;

import smtpserver.SMSSender;

/**
 * Serves one HTTP connection: a form POST with the fields "to" and "message" queues one SMS.
 */
public class HTTPPostServer extends Thread {

    private Socket server;
    private SMSSender smsSender;

    public HTTPPostServer(Socket server, SMSSender smsSender) {
        this.server = server;
        this.smsSender = smsSender;
    }

    /**
     * One line of the request head, without its CR/LF.
     */
    String readLine(InputStream in) throws IOException {
        // Reads byte by byte, so no body byte is taken from the stream ahead of readNBytes. At end
        // of stream it returns what it has, so an empty string there also ends the header loop.
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') line.write(c);
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    void answer(String status, String text) throws IOException {
        OutputStream out = server.getOutputStream();
        // No Content-Length is sent; the client finds the end of the text when run closes the
        // socket.
        out.write(("HTTP/1.0 " + status + "\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + text + "\n")
                .getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    @Override
    public void run() {
        try {
            InputStream in = server.getInputStream();
            String request = readLine(in);
            int length = 0;
            String header;
            // Header names are matched without regard to case. With no Content-Length the body is
            // empty and the request is refused below for lacking fields. A length that is not a
            // number, or a negative one, throws IllegalArgumentException and ends the connection
            // without an answer.
            while (!(header = readLine(in)).isEmpty()) {
                if (header.toLowerCase().startsWith("content-length:"))
                    length = Integer.parseInt(header.substring("content-length:".length()).trim());
            }
            String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);

            String to = null, message = null;
            // The body "to=%2B5491155550000&message=Hola+mundo" gives to "+5491155550000" and
            // message "Hola mundo". Pieces without '=' are skipped, a repeated name keeps its last
            // value, and a bad % escape throws like a bad length.
            for (String field : body.split("&")) {
                int eq = field.indexOf('=');
                if (eq < 0) continue;
                String name = URLDecoder.decode(field.substring(0, eq), StandardCharsets.UTF_8);
                String value = URLDecoder.decode(field.substring(eq + 1), StandardCharsets.UTF_8);
                if (name.equals("to")) to = value;
                if (name.equals("message")) message = value;
            }

            // Only the method is checked; the path is ignored.
            if (!request.startsWith("POST ") || to == null || message == null) {
                answer("400 Bad Request", "Se espera un POST con los campos to y message.");
            } else if (message.length() > smsSender.getMaxMsgLength()) {
                answer("400 Bad Request", "EL MENSAJE SUPERA LA CANTIDAD MAXIMA DE CARACTERES: " + smsSender.getMaxMsgLength() + ".");
            } else {
                Log.println("-- Mensaje para " + to);
                // The client's IP address is recorded as the message's origin.
                smsSender.enqueueSms(new SmsMessage(server.getInetAddress().getHostAddress(), to, message));
                answer("200 OK", "Mensaje encolado.");
            }
        } catch (IOException | IllegalArgumentException ex) {
            String s = ex.getMessage();
            System.out.println("e.httppostserver.IOException:|" + s + "|");
            Log.println("e.IOException:|" + s + "|");
        } finally {
            try {
                server.close();
            } catch (IOException ex) {
            }
        }
    }
}
