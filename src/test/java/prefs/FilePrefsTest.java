/*
 * Checks how FilePrefs reads and writes prefs.conf: the defaults written when the file is missing,
 * the stored form of the POP3 password, and the names under which encodings are stored.
 */
package prefs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import sms.G24;

class FilePrefsTest {

	static Properties file() throws Exception {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream("prefs.conf")) {
			p.load(in);
		}
		return p;
	}

	@Test
	void missingPrefsAreWrittenWithTheDefaultsAndReadBack() throws Exception {
		Files.deleteIfExists(Path.of("prefs.conf"));
		// false reports that the file was missing and has just been written with the defaults,
		// which file() then reads back.
		assertFalse(FilePrefs.loadProps());
		Properties p = file();
		assertEquals("COM1", p.getProperty("comPort"));
		assertEquals("25", p.getProperty("smtpPort"));
		assertEquals("110", p.getProperty("popPort"));
		assertEquals("18000", p.getProperty("smtpTimeout"));
		assertEquals("nada", p.getProperty("gsmLic"));

		// Clearing the in-memory properties makes the getters show only what loadProps read from
		// the file. true reports that the file was found.
		FilePrefs.props.clear();
		assertTrue(FilePrefs.loadProps());
		assertEquals("sms@gateway.example", FilePrefs.getSmtpUser());
		assertEquals(G24.EncodingType.ASCII, FilePrefs.getG24Encoding());
		assertEquals(8080, FilePrefs.getWebPort());
		// getWebPort reads the properties on each call, so a value set in memory shows at once.
		FilePrefs.props.setProperty("webPort", "8181");
		assertEquals(8181, FilePrefs.getWebPort());
	}

	@Test
	void thePop3PasswordIsStoredObfuscated() throws Exception {
		FilePrefs.loadDefaults();
		FilePrefs.setPopPass("clave secreta");
		FilePrefs.saveProps();
		String stored = file().getProperty("popPass");
		assertFalse(stored.contains("clave"));
		// The stored value hides the text yet keeps its length: 13, as in "clave secreta".
		assertEquals(13, stored.length());

		FilePrefs.props.clear();
		FilePrefs.loadProps();
		assertEquals("clave secreta", FilePrefs.getPopPass());
	}

	@Test
	void encodingsAreStoredByName() throws Exception {
		String[][] names = { { "UTF8", "UTF-8" }, { "Unicode", "Unicode" }, { "ASCII", "ASCII" } };
		for (String[] n : names) {
			FilePrefs.setG24Encoding(G24.EncodingType.valueOf(n[0]));
			assertEquals(n[1], FilePrefs.props.getProperty("gsmEnc"));
			assertEquals(G24.EncodingType.valueOf(n[0]), FilePrefs.getG24Encoding());
		}
		// An unknown stored name falls back to ASCII.
		FilePrefs.props.setProperty("gsmEnc", "latin1");
		assertEquals(G24.EncodingType.ASCII, FilePrefs.getG24Encoding());
	}
}
