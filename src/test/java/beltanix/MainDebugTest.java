/*
 * Runs the whole program in debug mode against ModemStandIn. It checks that the SMS thread runs
 * while no server port opens, and that the module test reads the modem again and shows its values.
 */
package beltanix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.SystemTray;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import gui.AppDialogParameters;
import gui.Dialogs;

import prefs.FilePrefs;

import sms.G24;
import sms.ModemStandIn;

class MainDebugTest {

	static void closeParameters() throws Exception {
		AppDialogParameters dialog = Dialogs.await(AppDialogParameters.class, d -> true);
		SwingUtilities.invokeAndWait(dialog::dispose);
	}

	@Test
	void debugModeRunsTheSmsThreadWithoutServersAndTheModuleTest() throws Exception {
		try (ModemStandIn modem = new ModemStandIn("--imei", "356938035643809")) {
			// Three free ports go into the preferences: SMTP, POP3 and webPort, the last appended
			// straight to the file. The loop below can then tell that nothing listens on any of
			// them.
			int[] ports = { ModemStandIn.freePort(), ModemStandIn.freePort(), ModemStandIn.freePort() };
			FilePrefs.loadDefaults();
			FilePrefs.setComPort(ModemStandIn.LINK);
			FilePrefs.setSmtpPort(ports[0]);
			FilePrefs.setPopPort(ports[1]);
			FilePrefs.saveProps();
			Files.writeString(Path.of("prefs.conf"), "webPort=" + ports[2] + "\n", StandardOpenOption.APPEND);

			Main.main(new String[] { "debug" });
			// The SMS thread opens the parameters dialog by itself.
			closeParameters();
			assertEquals("DEBUG MODE", AppDialogParameters.getConfigParameterValue(16));
			modem.dropSms("+5491155550000", "Hola");
			// The inbox count of the main window.
			ModemStandIn.until(() -> Dialogs.find(Main.mainFrame, JTextField.class, f -> f.getText().equals("1")) != null);
			// Each connect must be refused, because in debug mode none of the three servers is
			// started.
			for (int port : ports) {
				assertThrows(IOException.class, () -> new Socket("127.0.0.1", port).close());
			}

			// The IMEI is cleared, so the value checked below can only come from the module test
			// reading the modem again.
			G24.at_cgsn = "";
			Dialogs.click(Main.mainFrame, "Módulo (Test)");
			closeParameters();
			assertEquals("356938035643809", AppDialogParameters.getConfigParameterValue(5));
			assertEquals("+COPS: 0,2,\"72207\"", AppDialogParameters.getConfigParameterValue(11));
			assertEquals("+CSQ: 20,0", AppDialogParameters.getConfigParameterValue(12));

			modem.stopModem();
			// The tray item shows the values as last read, without asking the silent modem.
			Dialogs.clickTray(SystemTray.getSystemTray().getTrayIcons()[0], "Módulo");
			closeParameters();
			Dialogs.click(Main.mainFrame, "Módulo (Test)");
			// With the modem stopped, the module test fails and shows ErrorCode 16, which is
			// closed here.
			Dialogs.closeMessage("ErrorCode: 16");
		}
	}
}
