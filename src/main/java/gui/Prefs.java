/*
 * Edits the settings kept by FilePrefs in a dialog and offers a static license prompt. The fields
 * are filled from FilePrefs when the dialog is built. On Aceptar, savePrefs parses the numeric
 * fields first, then copies every field into FilePrefs and writes the file through save, which
 * licenseManager also uses. Nothing read here changes the running program, and the messages tell
 * the user that the values apply after a restart.
 */
package gui;

import app.App;

import gnu.io.CommPortIdentifier;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import beltanix.Main;

import prefs.FilePrefs;

import sms.G24;

/**
 * Preferences dialog: one field for each setting of prefs.conf. The values are saved on Aceptar
 * and are in force at the next start.
 */
public class Prefs extends JDialog {

	public static final long serialVersionUID = 1L;

	JComboBox<String> comboComPort = new JComboBox<String>();
	JComboBox<G24.EncodingType> comboEncoding = new JComboBox<G24.EncodingType>(G24.EncodingType.values());
	/**
	 * Field initialisers run before the constructor body, so each field shows the value FilePrefs
	 * holds when the dialog is created. Ports and timeout are shown as text and parsed again on
	 * save.
	 */
	JTextField textSmtpPort = new JTextField(String.valueOf(FilePrefs.getSmtpPort()));
	JTextField textSmtpUser = new JTextField(FilePrefs.getSmtpUser());
	JTextField textSmtpTimeout = new JTextField(String.valueOf(FilePrefs.getSmtpTimeout()));
	JTextField textPopPort = new JTextField(String.valueOf(FilePrefs.getPopPort()));
	JTextField textPopUser = new JTextField(FilePrefs.getPopUser());
	JPasswordField textPopPass = new JPasswordField(FilePrefs.getPopPass());

	public Prefs(Frame parent, boolean modal) {
		super(parent, "NexoSMS - Configuración / Preferencias", modal);

		// Fills the list from the port identifiers the comm library finds. The combo is then made
		// editable, so a port missing from the list can be typed and a stored name that is not
		// listed can still be shown as selected.
		Enumeration<?> ports = CommPortIdentifier.getPortIdentifiers();
		while (ports.hasMoreElements()) {
			comboComPort.addItem(((CommPortIdentifier) ports.nextElement()).getName());
		}
		comboComPort.setEditable(true);
		comboComPort.setSelectedItem(FilePrefs.getComPort());
		comboEncoding.setSelectedItem(FilePrefs.getG24Encoding());

		JPanel fields = new JPanel(new GridLayout(0, 2, 6, 6));
		fields.add(new JLabel("Puerto serie"));
		fields.add(comboComPort);
		fields.add(new JLabel("Codificación"));
		fields.add(comboEncoding);
		fields.add(new JLabel("Puerto SMTP"));
		fields.add(textSmtpPort);
		fields.add(new JLabel("Usuario SMTP"));
		fields.add(textSmtpUser);
		fields.add(new JLabel("Timeout SMTP"));
		fields.add(textSmtpTimeout);
		fields.add(new JLabel("Puerto POP3"));
		fields.add(textPopPort);
		fields.add(new JLabel("Usuario POP3"));
		fields.add(textPopUser);
		fields.add(new JLabel("Clave POP3"));
		fields.add(textPopPass);

		JButton buttonOk = new JButton("Aceptar");
		buttonOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				savePrefs();
			}
		});
		JButton buttonCancel = new JButton("Cancelar");
		buttonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				dispose();
			}
		});
		JPanel buttPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttPanel.add(buttonOk);
		buttPanel.add(buttonCancel);

		JPanel panel = new JPanel(new BorderLayout(6, 6));
		panel.setBorder(new EmptyBorder(15, 15, 15, 15));
		panel.add(fields, BorderLayout.CENTER);
		panel.add(buttPanel, BorderLayout.SOUTH);
		setContentPane(panel);
		pack();
	}

	/**
	 * Nothing is stored while a port or the timeout is not a number; the dialog then stays open.
	 */
	void savePrefs() {
		// Parsing all three before the first setter is what keeps that rule: one failure returns
		// before any FilePrefs value changes. Text is trimmed, so " 25 " is accepted.
		int smtpPort, smtpTimeout, popPort;
		try {
			smtpPort = Integer.parseInt(textSmtpPort.getText().trim());
			smtpTimeout = Integer.parseInt(textSmtpTimeout.getText().trim());
			popPort = Integer.parseInt(textPopPort.getText().trim());
		} catch (NumberFormatException ex) {
			Main.MsgErr("Los puertos y el timeout deben ser números.\n");
			return;
		}
		FilePrefs.setComPort(String.valueOf(comboComPort.getSelectedItem()).trim());
		FilePrefs.setG24Encoding((G24.EncodingType) comboEncoding.getSelectedItem());
		FilePrefs.setSmtpPort(smtpPort);
		FilePrefs.setSmtpUser(textSmtpUser.getText().trim());
		FilePrefs.setSmtpTimeout(smtpTimeout);
		FilePrefs.setPopPort(popPort);
		FilePrefs.setPopUser(textPopUser.getText().trim());
		FilePrefs.setPopPass(new String(textPopPass.getPassword()));
		// The dialog closes only when the file was written. On a write error, save has already
		// shown its message and the dialog stays open for another try.
		if (save()) {
			MsgInfo("Configuración guardada.\nLos cambios se aplican al reiniciar la aplicación.\n");
			dispose();
		}
	}

	/**
	 * Writes FilePrefs to its file and returns a boolean, so each caller decides whether to
	 * confirm. Any exception, not only an I/O one, is printed to standard output, shown to the
	 * user and turned into false.
	 */
	static boolean save() {
		try {
			FilePrefs.saveProps();
			return true;
		} catch (Exception ex) {
			System.out.println("e.saveProps:|" + ex.getMessage() + "|");
			Main.MsgErr("No se pudo guardar la configuración:\n" + ex.getMessage() + "\n");
			return false;
		}
	}

	/**
	 * Shows the module's IMEI and the license state, and stores the typed code. The code is
	 * checked by G24.init at the next start.
	 */
	public static void licenseManager(JFrame parent) {
		// IMEI and license state are taken from G24's static fields as last stored there, and the
		// prompt is prefilled with the stored license.
		String s = "IMEI del módulo: " + G24.at_cgsn + "\n"
				+ "Estado de la licencia: " + G24.gsm_lic_code + "\n\n"
				+ "Código de licencia:";
		Object code = JOptionPane.showInputDialog(parent, s, App.NombreApp + " - Administrador de licencias",
				JOptionPane.QUESTION_MESSAGE, null, null, FilePrefs.getGsmLicense());
		// null means the prompt was cancelled or closed, so nothing is stored and no message is
		// shown. A code made only of spaces is refused with a message and the stored one is kept.
		if (code == null) return;
		if (code.toString().trim().isEmpty()) {
			MsgInfo("No se ingresó un código de licencia.\nLa licencia guardada no cambia.\n");
			return;
		}
		FilePrefs.setGsmLicense(code.toString().trim());
		if (save()) {
			MsgInfo("Código de licencia guardado.\nSe verifica al reiniciar la aplicación.\n");
		}
	}

	/**
	 * Information box with no parent window, titled with the application name.
	 */
	public static void MsgInfo(String info) {
		JOptionPane.showMessageDialog(null, info, App.NombreApp, JOptionPane.INFORMATION_MESSAGE);
	}
}
