/*
 * Drives the Prefs dialog and the license prompt through Dialogs as a user would. Each check reads
 * prefs.conf afresh through stored.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import prefs.FilePrefs;

import sms.G24;
import sms.ModemStandIn;

class PrefsTest {

	static String stored(String key) throws Exception {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream("prefs.conf")) {
			p.load(in);
		}
		return p.getProperty(key);
	}

	@BeforeEach
	void defaults() throws Exception {
		// Deleting the file and then loading makes FilePrefs write and hold the defaults, so each
		// test starts from COM1, SMTP port 25 and POP3 port 110.
		Files.deleteIfExists(Path.of("prefs.conf"));
		FilePrefs.loadProps();
	}

	@Test
	void thePreferencesDialogSavesChangedValues() throws Exception {
		// setVisible on the modal dialog blocks, so it runs later on the event thread while the
		// test waits for the dialog.
		SwingUtilities.invokeLater(() -> new Prefs(null, true).setVisible(true));
		Prefs prefs = Dialogs.await(Prefs.class, p -> true);
		assertEquals("COM1", prefs.comboComPort.getSelectedItem());

		prefs.textSmtpPort.setText("veinticinco");
		Dialogs.click(prefs, "Aceptar");
		Dialogs.closeMessage("deben ser números");
		assertTrue(prefs.isShowing());
		// After the refused save, the file still holds the default port.
		assertEquals("25", stored("smtpPort"));

		prefs.comboComPort.setSelectedItem("/dev/ttyUSB3");
		prefs.comboEncoding.setSelectedItem(G24.EncodingType.Unicode);
		prefs.textSmtpPort.setText("2525");
		prefs.textPopPass.setText("nueva");
		Dialogs.click(prefs, "Aceptar");
		Dialogs.closeMessage("reiniciar");
		ModemStandIn.until(() -> !prefs.isShowing());
		assertEquals("/dev/ttyUSB3", stored("comPort"));
		assertEquals("Unicode", stored("gsmEnc"));
		assertEquals("2525", stored("smtpPort"));
		assertEquals("110", stored("popPort"));
		// The password is read back through FilePrefs after a reload, because the file holds it in
		// another form.
		FilePrefs.loadProps();
		assertEquals("nueva", FilePrefs.getPopPass());
	}

	/** Types the code into the license manager and waits for its answer. */
	static void typeLicense(String code, String answer) throws Exception {
		SwingUtilities.invokeLater(() -> Prefs.licenseManager(null));
		JDialog dialog = Dialogs.await(JDialog.class, d -> Dialogs.message(d).contains("IMEI del módulo"));
		JTextField field = Dialogs.find(dialog, JTextField.class, f -> true);
		SwingUtilities.invokeAndWait(() -> field.setText(code));
		// Clicks the first button found in the content pane. A click that cancelled would make
		// licenseManager return without any message, and closeMessage would fail after its wait.
		SwingUtilities.invokeLater(Dialogs.find(dialog.getContentPane(), JButton.class, b -> true)::doClick);
		Dialogs.closeMessage(answer);
	}

	@Test
	void theLicenseManagerStoresATypedCodeAndRefusesAnEmptyOne() throws Exception {
		typeLicense("PRUEBA123", "Código de licencia guardado");
		assertEquals("PRUEBA123", stored("gsmLic"));

		typeLicense("  ", "No se ingresó un código");
		assertEquals("PRUEBA123", stored("gsmLic"));
	}
}
