package sms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SmsThreadTest {

	@Test
	void aMessageThatFailsIsTriedThreeTimesThenReported() throws Exception {
		try (ModemStandIn modem = new ModemStandIn()) {
			SmsThread sender = modem.startSmsThread();
			SmsMessage msg = new SmsMessage("sms@gateway.example", "nadie@sms", "Hola");
			sender.enqueueSms(msg);
			// The one new SMS expected is the failure report, which comes after the retries are
			// used up and the queue is empty.
			ModemStandIn.until(() -> sender.getNumNewSms() == 1);
			assertEquals(0, msg.getRetriesLeft());
			assertEquals(0, sender.getStats().getNumEnCola());
			assertTrue(sender.getNewSms(0).getMessage().contains("ERROR ENVIANDO MENSAJE SMS"));
			assertTrue(sender.getNewSms(0).getMessage().contains("To: nadie@sms"));
		}
	}

	@Test
	void theInboxIsThereAgainAfterARestart() throws Exception {
		try (ModemStandIn modem = new ModemStandIn()) {
			SmsThread sender = modem.startSmsThread();
			modem.dropSms("+5491155550000", "Hola");
			ModemStandIn.until(() -> sender.getNumNewSms() == 1);
			modem.stopSmsThread();

			// Reuses the first thread's G24. The count is checked with no wait, so the restarted
			// thread must already hold the message.
			SmsThread restarted = new SmsThread(sender.getG24());
			modem.smsThread = restarted;
			restarted.startThread();
			assertEquals(1, restarted.getNumNewSms());
			assertEquals("+5491155550000", restarted.getNewSms(0).getFrom());
		}
	}
}
