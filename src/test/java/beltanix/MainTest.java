/*
 * Starts the program twice, each run in a thread of its own so the test can close the modal error
 * it shows. The first run, without prefs.conf, writes the defaults, fails to open COM1 with
 * ErrorCode 11, and still leaves the splash and main window. The second, started while that window
 * is up, shows ErrorCode 9 and returns.
 */
package beltanix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import Splash.Splash_2;

import gui.Dialogs;
import gui.MainFrame;

class MainTest {

	static Thread start(String... args) {
		Thread main = new Thread(() -> Main.main(args));
		main.start();
		return main;
	}

	@Test
	void aFirstStartWritesTheDefaultsAndShowsThePortErrorASecondCopyStops() throws Exception {
		Files.deleteIfExists(Path.of("prefs.conf"));
		Thread main = start();
		assertTrue(Dialogs.closeMessage("ErrorCode: 11").contains("(COM1)"));
		main.join(10000);
		assertFalse(main.isAlive());
		assertTrue(Files.readString(Path.of("prefs.conf")).contains("comPort=COM1"));
		assertTrue(Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof Splash_2));
		Dialogs.await(MainFrame.class, f -> true);

		Thread second = start();
		Dialogs.closeMessage("ErrorCode: 9");
		second.join(10000);
		assertFalse(second.isAlive());
	}
}
