package solravo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

import sms.ModemStandIn;
import sms.SmsThread;

class WebServerTest {

	int port;

	HttpResponse<String> post(String form) throws Exception {
		return HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build().send(
				HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/"))
						.header("Content-Type", "application/x-www-form-urlencoded")
						.POST(HttpRequest.BodyPublishers.ofString(form)).build(),
				HttpResponse.BodyHandlers.ofString());
	}

	@Test
	void aFormPostIsSentAsSms() throws Exception {
		port = ModemStandIn.freePort();
		try (ModemStandIn modem = new ModemStandIn()) {
			SmsThread sender = modem.startSmsThread();
			new WebServer(sender, port).startThread();

			assertEquals(200, post("to=5551234&message=Hola+desde+la+web%21").statusCode());
			// The form decoding turns + into spaces and %21 into !, so the text reaches the modem
			// as written.
			modem.awaitOutbox("5551234\nHola desde la web!\n\n");

			assertEquals(400, post("message=Sin+destinatario").statusCode());
			HttpResponse<String> tooLong = post("to=5555678&message=" + "x".repeat(151));
			assertEquals(400, tooLong.statusCode());
			assertTrue(tooLong.body().contains("EL MENSAJE SUPERA LA CANTIDAD MAXIMA DE CARACTERES: 150."));
			// The same fields in a GET query are refused, so only a form POST sends.
			assertEquals(400, HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port
					+ "/?to=5551234&message=Hola")).GET().build(), HttpResponse.BodyHandlers.ofString()).statusCode());
			// After a pause, the only message sent is the first; the too-long one never reached
			// the outbox.
			Thread.sleep(3000);
			assertEquals(1, sender.getStats().getNumMandados());
			assertFalse(modem.outbox().contains("5555678"));
		}
	}
}
