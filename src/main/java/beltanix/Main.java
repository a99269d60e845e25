/*
 * Starts the application: it rejects a second running copy, reads the debug flag, shows the
 * splash, loads preferences and opens the main window before bringing up the GSM side. The GSM
 * setup builds an SmsData on the configured serial port and wraps it in a G24 with the configured
 * encoding and license. It then initialises that G24 and starts one SmsThread, which the main
 * window and, outside debug mode, the SMTP, POP3 and HTTP servers all share as their sender. A
 * failure in that sequence is logged, shown in an error dialog (in the generic case only while
 * appStartUp is set) and ends with Log.fatalError. checkModule reuses the same G24 later, so it
 * depends on main having built it.
 */
package beltanix;

import app.App;

import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.UnsupportedCommOperationException;

import gui.AppDialogParameters;
import gui.Log;
import gui.MainFrame;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

import popserver.PopServer;

import prefs.FilePrefs;

import sms.G24;
import sms.SmsData;
import sms.SmsThread;

import smtpserver.SmtpServer;

import solravo.WebServer;

import Splash.Splash_2;

import util.ApplicationInstance;

public class Main {

    /**
     * Created by createMainFrame before the GSM setup, so it is already non-null when main hands
     * it the SmsThread.
     */
    static MainFrame mainFrame;

    public static boolean debugMode = false;
    /**
     * Cleared by the generic exception handler the first time it shows its dialog, so that dialog
     * is skipped while the flag stays false.
     */
    public static boolean appStartUp = true;

    /**
     * Assigned only in main; checkModule dereferences it, so calling checkModule before main
     * reaches the assignment throws NullPointerException.
     */
    private static G24 g24;

    public static void main(String[] args) {

        // A failure to switch to the system look and feel is ignored, and Swing keeps its default
        // one.
        try { UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() ); } catch (Exception e) {}

        // Checked before anything else is created, so a second copy exits after the dialog without
        // opening the window or touching the serial port. A lock file that cannot be opened also
        // makes isFirstInstance return false, so it ends here too.
        if ( !ApplicationInstance.isFirstInstance() ) {
            String s = "Se detecta otra instancia de esta aplicación en ejecución.\n\n"
                    + "Para abrirla presione en el ícono\n"
                    + "respectivo, desde la barra de tareas\n"
                    + "o en el área de notificación del sistema.\n";
            s += "\nErrorCode: " + String.valueOf( App.ERROR_APP_INSTANCE );
            MsgErr(s);
            return;
        }

        // The return value is not needed because isDebugMode also stores its result in debugMode.
        isDebugMode(args);
        Splash_2.showSplashScreen();

        // Must run before the steps below, which read the port, encoding, license and server
        // settings from FilePrefs.
        FilePrefs.loadProps();

        createMainFrame();

        // Any step in this block can end in one of the handlers below. WebServer binds its port in
        // its constructor, so a busy HTTP port lands in the generic Exception handler.
        try {
            System.out.println("_ini:|gsm|modeQ:" + App.modeQ + "|\n");
            Log.println("Inicializando GSM...");
            SmsData data = new SmsData( FilePrefs.getComPort() );
            g24 = new G24(data,
                    FilePrefs.getG24Encoding(),
                    FilePrefs.getGsmLicense()
            );
            System.out.println("_ini:|port|\n");
            g24.init(true);

            SmsThread sender = new SmsThread(g24);
            sender.startThread();

            // The window gets the same sender that the servers below use.
            mainFrame.setSmsThread(sender);

            // In debug mode only the GSM side runs; none of the SMTP, POP3 or HTTP listeners are
            // started.
            if (debugMode) { // modo test
                Log.println("DEBUG mode test-1...");
            } else { // normal
                System.out.println("#smtpServer:|port:" + FilePrefs.getSmtpPort() + "|user:" + FilePrefs.getSmtpUser() + "|");
                // Each server receives the SmsThread as its sender and runs on its own thread once
                // startThread is called.
                SmtpServer s = new SmtpServer(sender, FilePrefs.getSmtpPort(), FilePrefs.getSmtpUser());
                s.startThread();
                Log.println("Escuchando SMTP...");
                // The POP password is masked only in this console line; PopServer receives it
                // unmasked.
                System.out.println("#popServer:|port:" + FilePrefs.getPopPort() + "|user:" + FilePrefs.getPopUser() + "|pass:***|");
                PopServer p = new PopServer(sender, FilePrefs.getPopPort(), FilePrefs.getPopUser(), FilePrefs.getPopPass());
                p.startThread();
                Log.println("Escuchando POP3...");
                System.out.println("#webServer:|port:" + FilePrefs.getWebPort() + "|");
                WebServer w = new WebServer(sender, FilePrefs.getWebPort());
                w.startThread();
                Log.println("Escuchando HTTP...");
            }
        }
        catch(UnsatisfiedLinkError e) {
            // UnsatisfiedLinkError is an Error, not an Exception, so it needs its own catch; the
            // JVM raises it when a native library cannot be loaded.
            String s = e.getMessage();
            s += "\nNo se pudo encontrar el archivo especificado.\nEste producto no está instalado correctamente.\n";
            s += "\nErrorCode: " + String.valueOf( App.ERROR_FILE_NOT_FOUND );
            System.out.println("_e.main.usle:|" + s + "|");
            Log.println(s);
            MsgErr(s);
            // MsgErr blocks until the user closes the dialog, so fatalError runs only after that.
            Log.fatalError();
        }
        catch(NoSuchPortException e) {
            String s_port = FilePrefs.getComPort();
            String s = "No se puede abrir el puerto serie configurado (" + s_port + ").\n\n"
                    + "Verificar las conexiones del puerto en la PC\n"
                    + "y en el puerto del equipo.\n"
                    + "Desde Configuración/Preferencias\n"
                    + "verificar el puerto seleccionado.\n";
            if (debugMode)
                s += "\nModo DEBUG: Cable USB desconectado\no puerto incorrecto.\n";
            s += "\nErrorCode: " + String.valueOf( App.ERROR_COM_PORT );
            System.out.println("_e.main.nspe:|" + s + "|");
            Log.println(s);
            MsgErr(s);
            Log.fatalError();
        }
        catch(PortInUseException e) {
            String s_port = FilePrefs.getComPort();
            String s = "No se puede abrir el puerto serie especificado (" + s_port + ").\n\n"
                    + "El puerto ya está en uso o abierto por otra app.\n"
                    + "cerrarlo e intentar nuevamente, o desde la opción\n"
                    + "Configuración/Preferencias seleccionar otro puerto.\n";
            s += "\nErrorCode: " + String.valueOf( App.ERROR_PORT_UNAVAILABLE );
            System.out.println("_e.main.piue:|" + s + "|");
            Log.println(s);
            MsgErr(s);
            Log.fatalError();
        }
        catch(UnsupportedCommOperationException e) {
            String s_port = FilePrefs.getComPort();
            String s = "No se puede abrir el puerto serie especificado (" + s_port + ").\n\n"
                    + "Desde Configuración/Preferencias seleccionar otro puerto.\n";
            s += "\nErrorCode: " + String.valueOf( App.ERROR_OPERATION_UNSUPPORTED );
            System.out.println("_e.main.ucoe:|" + s + "|");
            Log.println(s);
            MsgErr(s);
            Log.fatalError();
        }
        catch(Exception ex) {
            String s = ex.getMessage();
            if (debugMode)
                s += "\n\nModo DEBUG:\n" +
                        "Tarjeta SIM no detectada\n" +
                        "o no registrada en la red\n" +
                        "o antena desconectada.\n\n";
            System.out.println("_e.smtp.excp:|" + s + "|");
            Log.println(s);
            // The dialog is shown only while appStartUp is true, and clearing the flag here
            // suppresses it on any later pass through this handler.
            if (appStartUp) {
                appStartUp = false;
                MsgErr(s);
            }
            Log.fatalError();
        }
    }

    /**
     * Only the first argument is checked, case-insensitively, so "DEBUG" or "Debug" turns debug
     * mode on, while null or empty args leave it off.
     */
    public static boolean isDebugMode(String[] args) {
        debugMode = false;
        if (args!=null && args.length>0 && args[0].compareToIgnoreCase("debug")==0) {
            debugMode = true;
        }
        return debugMode;
    }

    /**
     * Re-runs the G24 initialisation with false instead of the true used at startup, then queries
     * the service provider and signal level. Any exception from these calls reaches the caller
     * before the parameters dialog opens.
     */
    public static void checkModule() throws Exception {
        System.out.println("_checkModule:|start|");
        g24.init(false);
        g24.getServiceProvider();
        g24.getSignalLevel();
        System.out.println("_checkModule:|end|");
        AppDialogParameters.showParametersDialog();
    }
    
    private static void createMainFrame() {
        mainFrame = new MainFrame(null);

        // Passing null centres the window on the screen.
        mainFrame.setLocationRelativeTo(null);

        mainFrame.setVisible(true);
    }

    /**
     * Shows a modal error dialog with no parent, blocking the calling thread until it is closed.
     */
    public static void MsgErr(String err) {
        JOptionPane.showMessageDialog(null, err, "NexoSMS Server", JOptionPane.ERROR_MESSAGE);
    }    

}
