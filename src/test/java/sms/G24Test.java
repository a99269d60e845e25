/*
 * Drives G24 against ModemStandIn. For each encoding it checks the character set chosen and one
 * sent and one received SMS. It then checks the operator and signal readings and the error codes
 * of a failed start.
 */
package sms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class G24Test {

	@Test
	void eachEncodingSetsItsCharacterSetAndSendsAndReceivesItsText() throws Exception {
		String[][] cases = {
				// encoding, character set, text sent, text in the outbox
				{ "ASCII", "IRA", "Año en Perú\nok", "Ano en Peru\nok" },
				{ "Unicode", "UCS2", "Año ñandú €", "Año ñandú €" },
				{ "UTF8", "GSM", "Año ñandú", "Año ñandú" } };
		try (ModemStandIn modem = new ModemStandIn("--imei", "356938035643809")) {
			// Each case opens a new G24 with that encoding and closes its link at the end, so the
			// next encoding starts over.
			for (String[] c : cases) {
				G24 g24 = modem.g24(G24.EncodingType.valueOf(c[0]));
				assertEquals("356938035643809", G24.at_cgsn);
				assertEquals("+CSCS: \"" + c[1] + "\"", G24.at_cset);

				g24.sendSMS("5551234", c[2], 5000);
				// ASCII turns "Año en Perú" into "Ano en Peru" and keeps the newline. The outbox
				// entry ends with the number, the text and a blank line.
				assertTrue(modem.outbox().endsWith("5551234\n" + c[3] + "\n\n"), modem.outbox());

				modem.dropSms("+5491155550000", "Hola ñandú");
				int num = g24.getNextUnreadSmsNumber();
				SmsMessage msg = g24.readSMS(num);
				assertEquals("+5491155550000", msg.getFrom());
				assertTrue(msg.getMessage().startsWith("Hola ñandú\n"), msg.getMessage());
				g24.deleteAllReadSMS();
				// With the read message deleted, -1 reports that no unread SMS is left.
				assertEquals(-1, g24.getNextUnreadSmsNumber());
				modem.data.Close();
			}
			modem.data = null;
		}
	}

	@Test
	void providerAndSignalLevel() throws Exception {
		try (ModemStandIn modem = new ModemStandIn("--operator", "72207", "--rssi", "20")) {
			G24 g24 = modem.g24(G24.EncodingType.ASCII);
			assertEquals("Movistar", g24.getServiceProvider());
			// The level is rssi over 31, so 20 gives about 0.645.
			assertEquals(20 / 31.0, g24.getSignalLevel(), 1e-9);
			assertEquals("Movistar", g24.getProviderName("72201"));
			assertEquals("Claro", g24.getProviderName("72233"));
			assertEquals("Personal", g24.getProviderName("72234"));
			assertEquals("Nextel", g24.getProviderName("72202"));
			// An operator code with no known name is returned as it is.
			assertEquals("72299", g24.getProviderName("72299"));
		}
		// rssi 99: not known or not detectable.
		try (ModemStandIn modem = new ModemStandIn("--rssi", "99")) {
			assertEquals(0.0, modem.g24(G24.EncodingType.ASCII).getSignalLevel());
		}
	}

	@Test
	void startupErrors() throws Exception {
		try (ModemStandIn modem = new ModemStandIn("--no-sim")) {
			Exception e = assertThrows(Exception.class, () -> modem.g24(G24.EncodingType.ASCII));
			assertTrue(e.getMessage().contains("ErrorCode: 17"), e.getMessage());
		}
		try (ModemStandIn modem = new ModemStandIn()) {
			G24 g24 = modem.g24(G24.EncodingType.ASCII);
			// The stored code "nada" is no valid license: init(true) refuses it.
			Exception e = assertThrows(Exception.class, () -> g24.init(true));
			assertTrue(e.getMessage().contains("ErrorCode: 41"), e.getMessage());
			// The refused code leaves the license state that Prefs.licenseManager shows as NOT
			// VALID.
			assertEquals("NOT VALID", G24.gsm_lic_code);

			modem.stopModem();
			e = assertThrows(Exception.class, () -> g24.init(false));
			assertTrue(e.getMessage().contains("ErrorCode: 31"), e.getMessage());
		}
	}
}
