/*
 * Runs a PopServer over an SmsThread fed by ModemStandIn and plays POP3 sessions by hand through
 * connect, ask and lines. It checks listing, retrieval, deletion, unique ids and a refused
 * password.
 */
package popserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;

import org.junit.jupiter.api.Test;

import sms.ModemStandIn;
import sms.SmsThread;

class PopServerTest {

	BufferedReader in;
	PrintStream out;

	/** A session on the port, past the greeting; a reply that never comes fails after 5 s. */
	Socket connect(int port) throws Exception {
		Socket s = new Socket("127.0.0.1", port);
		s.setSoTimeout(5000);
		in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
		out = new PrintStream(s.getOutputStream(), true);
		assertTrue(in.readLine().startsWith("+OK"));
		return s;
	}

	String ask(String command) throws Exception {
		// Commands end with CR LF, the POP3 line end, and the reply read back is one line.
		out.print(command + "\r\n");
		return in.readLine();
	}

	/** The lines of a multi-line answer, up to the closing dot. */
	String lines() throws Exception {
		String s = "", line;
		while (!(line = in.readLine()).equals(".")) s += line + "\n";
		return s;
	}

	@Test
	void aReceivedSmsIsFetchedAndDeletedByPop3() throws Exception {
		int port = ModemStandIn.freePort();
		try (ModemStandIn modem = new ModemStandIn()) {
			SmsThread sender = modem.startSmsThread();
			new PopServer(sender, port, "sms@gateway.example", "1234").startThread();
			modem.dropSms("+5491155550000", "Hola desde el celular");
			modem.dropSms("+5491155551111", "Otro");
			ModemStandIn.until(() -> sender.getNumNewSms() == 2);
			// The sizes the server reports are expected to equal the Java lengths of the message
			// texts, so STAT must total size1 + size2.
			int size1 = sender.getNewSms(0).getMessage().length(), size2 = sender.getNewSms(1).getMessage().length();

			String uid2;
			try (Socket s = connect(port)) {
				assertEquals("+OK", ask("USER sms@gateway.example"));
				assertEquals("+OK", ask("PASS 1234"));
				assertEquals("+OK 2 " + (size1 + size2), ask("STAT"));
				assertEquals("+OK 2 100", ask("LIST"));
				assertEquals("1 " + size1 + "\n2 " + size2 + "\n", lines());
				assertEquals("+OK 2", ask("UIDL"));
				String[] uids = lines().split("\n");
				assertTrue(uids[0].startsWith("1 ") && uids[1].startsWith("2 "));
				// The id after "2 " is kept so it can be checked after message 1 is gone.
				uid2 = uids[1].substring(2);
				// A command the server does not know gets an error, and the session goes on.
				assertTrue(ask("NOOP").startsWith("-ERR"));
				assertTrue(ask("RETR 1").startsWith("+OK"));
				String mail = lines();
				assertTrue(mail.contains("From: +5491155550000@sms\n"), mail);
				assertTrue(mail.contains("\n\nHola desde el celular\n"), mail);
				assertEquals("+OK", ask("DELE 1"));
				assertEquals("+OK", ask("QUIT"));
			}
			// Once the session ends with QUIT, the deletion shows in the SMS thread: one new SMS
			// is left.
			assertEquals(1, sender.getNumNewSms());

			// The message left keeps its unique id in the next session, now as message 1.
			try (Socket s = connect(port)) {
				assertEquals("+OK", ask("USER sms@gateway.example"));
				assertEquals("+OK", ask("PASS 1234"));
				assertEquals("+OK 1 " + size2, ask("STAT"));
				assertEquals("+OK 1", ask("UIDL"));
				assertEquals("1 " + uid2 + "\n", lines());
			}

			try (Socket s = connect(port)) {
				assertEquals("+OK", ask("USER sms@gateway.example"));
				// A password other than the configured one is answered with -ERR.
				assertTrue(ask("PASS 4321").startsWith("-ERR"));
			}
		}
	}
}
