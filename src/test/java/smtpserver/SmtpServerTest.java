package smtpserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;

import org.junit.jupiter.api.Test;

import sms.ModemStandIn;
import sms.SmsThread;

class SmtpServerTest {

	int port;

	/**
	 * Sends each line, reading the reply to each command (not to the body), up to a 550; then ends
	 * its side and expects the server to close the connection within 10 s.
	 */
	String session(String... lines) throws Exception {
		try (Socket s = new Socket("127.0.0.1", port)) {
			s.setSoTimeout(10000);
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			PrintStream out = new PrintStream(s.getOutputStream(), true);
			assertTrue(in.readLine().startsWith("220"));
			String reply = null;
			boolean body = false;
			for (String line : lines) {
				out.print(line + "\r\n");
				// Body lines get no reply; only the closing dot is answered.
				if (body && !line.equals(".")) continue;
				body = line.equals("DATA");
				reply = in.readLine();
				// On a 550 the remaining lines are not sent, and the returned reply is the last
				// one read.
				if (reply.startsWith("550")) break;
			}
			s.shutdownOutput();
			// Null means the server closed the connection after the client ended its side. A
			// server that keeps it open fails here with a timeout.
			assertNull(in.readLine());
			return reply;
		}
	}

	@Test
	void aMailToNumberAtSmsIsSentToEachRecipient() throws Exception {
		port = ModemStandIn.freePort();
		try (ModemStandIn modem = new ModemStandIn()) {
			SmsThread sender = modem.startSmsThread();
			new SmtpServer(sender, port, "sms@gateway.example").startThread();

			assertEquals("221 nexo.sms Service closing transmition channel", session("EHLO x", "HELO x",
					"MAIL FROM:<sms@gateway.example>", "RCPT TO:<5551111@sms>", "RCPT TO:5552222@sms", "DATA",
					"Subject: prueba", "", "Hola", "mundo", ".", "QUIT"));
			// Each recipient gets its own entry under the number before @sms, with or without
			// angle brackets, and the Subject header is not in the text.
			modem.awaitOutbox("5551111\nHola\nmundo\n\n");
			modem.awaitOutbox("5552222\nHola\nmundo\n\n");

			assertTrue(session("HELO x", "MAIL FROM:<otro@gateway.example>").startsWith("550"));
			// A client that leaves mid-session.
			assertEquals("250 OK", session("HELO x"));
			assertTrue(session("HELO x", "MAIL FROM:<sms@gateway.example>", "RCPT TO:<juan@example.com>").startsWith("550"));
			assertEquals("550 EL MENSAJE SUPERA LA CANTIDAD MAXIMA DE CARACTERES: 150.", session("HELO x",
					"MAIL FROM:<sms@gateway.example>", "RCPT TO:<5553333@sms>", "DATA", "", "x".repeat(151), "."));
			// The pause gives any wrongly queued message time to reach the outbox. The two sent
			// are the two recipients of the first mail.
			Thread.sleep(3000);
			assertEquals(2, sender.getStats().getNumMandados());
			assertFalse(modem.outbox().contains("5553333"));
		}
	}
}
