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

	String ask(String command) throws Exception {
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
			ModemStandIn.until(() -> sender.getNumNewSms() == 1);

			try (Socket s = new Socket("127.0.0.1", port)) {
				in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
				out = new PrintStream(s.getOutputStream(), true);
				assertTrue(in.readLine().startsWith("+OK"));
				assertEquals("+OK", ask("USER sms@gateway.example"));
				assertEquals("+OK", ask("PASS 1234"));
				assertEquals("+OK 1 100", ask("STAT"));
				assertEquals("+OK 1 100", ask("LIST"));
				assertEquals("1 " + sender.getNewSms(0).getMessage().length() + "\n", lines());
				assertEquals("+OK 1", ask("UIDL"));
				assertTrue(lines().startsWith("1 "));
				assertTrue(ask("RETR 1").startsWith("+OK"));
				String mail = lines();
				assertTrue(mail.contains("From: +5491155550000@sms\n"), mail);
				assertTrue(mail.contains("\n\nHola desde el celular\n"), mail);
				assertEquals("+OK", ask("DELE 1"));
				assertEquals("+OK", ask("QUIT"));
			}
			assertEquals(0, sender.getNumNewSms());

			try (Socket s = new Socket("127.0.0.1", port)) {
				in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
				out = new PrintStream(s.getOutputStream(), true);
				in.readLine();
				assertEquals("+OK", ask("USER sms@gateway.example"));
				assertTrue(ask("PASS 4321").startsWith("-ERR"));
			}
		}
	}
}
