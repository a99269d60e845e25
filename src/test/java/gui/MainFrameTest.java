/*
 * Checks the main window against ModemStandIn: status fields that follow an SmsThread, the service
 * test, the about box, the tray menu, the stand-alone main methods, and that Salir ends the JVM.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import Splash.Splash_2;

import sms.ModemStandIn;
import sms.SmsThread;

class MainFrameTest {

	/**
	 * Reads a private field of the frame by reflection, cast to whatever type the caller assigns
	 * it to.
	 */
	static <T> T field(MainFrame frame, String name) throws Exception {
		Field f = MainFrame.class.getDeclaredField(name);
		f.setAccessible(true);
		@SuppressWarnings("unchecked")
		T value = (T) f.get(frame);
		return value;
	}

	static MainFrame showFrame() throws Exception {
		// The frame is built and shown on the event thread. The one-element array carries it out
		// of the lambda, and invokeAndWait makes sure it is set before it is returned.
		MainFrame[] frame = new MainFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			frame[0] = new MainFrame(null);
			frame[0].setVisible(true);
		});
		return frame[0];
	}

	@Test
	void theStatusFollowsTheSmsThreadAndTheServiceTestFillsTheInbox() throws Exception {
		try (ModemStandIn modem = new ModemStandIn("--operator", "72234", "--rssi", "20")) {
			SmsThread sender = modem.startSmsThread();
			MainFrame frame = showFrame();
			frame.setSmsThread(sender);
			modem.dropSms("+5491155550000", "Hola");
			JTextField inbox = field(frame, "textInbox");
			JProgressBar signal = field(frame, "progressSignal");
			// The wait covers two values the thread sets: the inbox count after the dropped SMS,
			// and the signal bar. The bar is expected at 64 for rssi 20, which G24Test shows G24
			// reporting as 20/31, about 0.645.
			ModemStandIn.until(() -> inbox.getText().equals("1") && signal.getValue() == 64);
			assertEquals("0", ((JTextField) field(frame, "textOutQueue")).getText());
			assertEquals("0", ((JTextField) field(frame, "textSended")).getText());
			// Operator 72234 is named Personal, as G24Test also checks.
			assertTrue(((JLabel) field(frame, "lblServicio")).getText().contains("Personal"));
			assertTrue(frame.trayIconAvailable, "no system tray: start a tray (trayer) on the display");
			assertEquals(frame.trayNewMail, frame.trayIcon.getImage());

			Dialogs.click(frame, "Servicio (Test)");
			Dialogs.closeMessage("Mensaje de prueba");
			// The message sent by the service test comes back as a second received SMS, at index
			// 1.
			assertEquals(2, sender.getNumNewSms());
			assertTrue(sender.getNewSms(1).getMessage().contains("Mensaje de prueba"));
		}
	}

	@Test
	void aboutBoxAndTrayActivity() throws Exception {
		MainFrame frame = showFrame();
		Dialogs.click(frame, "Acerca de...");
		Splash_2 about = Dialogs.await(Splash_2.class, s -> true);
		assertTrue(Dialogs.find(about, JLabel.class, l -> "NexoSMS Server v2.05".equals(l.getText())) != null);
		Dialogs.click(about, "Cerrar");
		ModemStandIn.until(() -> !about.isShowing());

		// With the frame hidden, the tray's Actividad item must show that same frame again.
		SwingUtilities.invokeAndWait(() -> frame.setVisible(false));
		Dialogs.clickTray(frame.trayIcon, "Actividad");
		Dialogs.await(MainFrame.class, f -> f == frame);
	}

	@Test
	void standAloneScreens() throws Exception {
		Files.deleteIfExists(Path.of("prefs.conf"));
		AppDialogParameters.main(new String[0]);
		AppDialogParameters dialog = Dialogs.await(AppDialogParameters.class, d -> true);
		// Without prefs.conf the defaults are written, so the port shown at index 14 is COM1.
		assertEquals("COM1", AppDialogParameters.getConfigParameterValue(14));
		SwingUtilities.invokeAndWait(dialog::dispose);
		MainFrame.main(new String[0]);
		Dialogs.await(MainFrame.class, f -> true);
	}

	/** Started in its own JVM by the test below: the main window, then Archivo / Salir. */
	public static void main(String[] args) throws Exception {
		Dialogs.click(showFrame(), "Salir");
	}

	@Test
	void salirEndsTheProgram() throws Exception {
		// Salir ends the process, so it runs in a child JVM with the same java command and class
		// path, and it must exit with 0 within 30 s.
		Process p = new ProcessBuilder(ProcessHandle.current().info().command().get(), "-cp",
				System.getProperty("java.class.path"), MainFrameTest.class.getName()).inheritIO().start();
		assertTrue(p.waitFor(30, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());
	}
}
