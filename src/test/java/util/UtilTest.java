/*
 * Checks MessageQueue saving and loading through a file, and the hex text conversions in UTF8 and
 * Unicode.
 */
package util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class UtilTest {

	@Test
	void aSavedQueueLoadsBackInOrder() throws Exception {
		MessageQueue<String> q = new MessageQueue<String>();
		q.pushMessage("uno");
		q.pushMessage("dos");
		q.saveQueueToFile("test.backup");

		MessageQueue<String> loaded = new MessageQueue<String>();
		loaded.loadQueueFromFile("test.backup");
		assertEquals(2, loaded.getNumMessages());
		assertEquals("uno", loaded.popMessage());
		assertEquals("dos", loaded.popMessage());
		// An empty queue pops null instead of throwing.
		assertNull(loaded.popMessage());
	}

	@Test
	void hexTextBothWays() {
		// ñ becomes the single byte F1, its code point, not the two-byte UTF-8 form.
		assertEquals("486F6C61F1", UTF8.toHexUTF8("Holañ"));
		assertEquals("Holañ", UTF8.fromHexUTF8("486F6C61F1"));
		// Four hex digits per character: € is 20AC.
		assertEquals("0041006520AC", Unicode.toHexUnicode("Ae€"));
		assertEquals("Ae€", Unicode.fromHexUnicode("0041006520AC"));
		assertEquals("0A", UTF8.toHexUTF8("\n"));
	}
}
