/*
 * Main Swing window of an SMS server. It shows message counters, GSM signal level, provider name
 * and a running log, and it can add a system tray icon whose popup menu reopens the window, runs
 * tools and exits. The constructor builds the components first, then registers the frame with Log
 * and sets up the tray. Whether the tray icon was added decides the close operation. A 500 ms
 * Swing timer then polls the shared SmsThread for SmsStats, copies the values into the fields and
 * switches the tray image. fatalError sets a flag that the timer checks, so once it is set the
 * unavailable icon is never replaced.
 */
package gui;

import Splash.Splash_2;

import app.App;

import java.awt.AWTEvent;
import java.awt.AWTException;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import prefs.FilePrefs;

import sms.SmsStats;
import sms.SmsThread;

import beltanix.Main;

public class MainFrame extends JFrame {

	// Constant
	public static final long serialVersionUID = 1L;

	// SystemTray
	boolean trayIconAvailable = false;
	/**
	 * Stays null unless SystemTray is supported, and trayIconAvailable becomes true only after
	 * tray.add succeeds; setTrayIcon and cerrarTodo test that flag before touching this field.
	 */
	TrayIcon trayIcon = null;

	// Status update
	Timer statusTimer;
	/**
	 * May be null, as when main starts the frame, and the status timer and the service test both
	 * check for that; the timer reads this field on every tick, so a thread set later through
	 * setSmsThread is picked up on the next tick.
	 */
	private SmsThread smsThread;
	
	// Fatal Error exists?
	boolean wasFatalError = false;

	/**
	 * These three images are loaded only inside registerTrayIcon when the tray is supported;
	 * otherwise they stay null, which is harmless because setTrayIcon returns before using them.
	 */
	Image trayNotAvail;
	Image trayNewMail;
	Image trayOk;

	/**
	 * The flag is never cleared in this class, so after this call the status timer leaves the
	 * NotAvail image in place; without a tray only the flag changes.
	 */
	public void fatalError(){
		wasFatalError = true;
		setTrayIcon(TrayIcons.NotAvail);
	}

	public void logString(String s)
	{
		// Each call rewrites the whole text with a newline placed before the new entry, so the
		// first logged line follows an empty first line.
		txtLog.setText( txtLog.getText() + "\n" + s );
		// Moving the caret to the end of the document makes the enclosing scroll pane follow the
		// newest entry.
		txtLog.setCaretPosition(txtLog.getDocument().getLength() );
	}

	public void setSmsThread(SmsThread sThread)
	{
		this.smsThread = sThread;
	}

	/**
	 * The path has no leading slash, so getResource resolves it against this class's package;
	 * "stock_channel.png" here and "/gui/stock_channel.png" in initComponents name the same
	 * resource. Returns null when missing, so callers that call getImage() directly depend on the
	 * resource existing.
	 */
	protected ImageIcon createImageIcon(String path, String description) {
		java.net.URL imgURL = getClass().getResource(path);
		if (imgURL != null) {
			return new ImageIcon(imgURL, description);
		} else {
			System.err.println("Couldn't find file: " + path);
			return null;
		}
	}

	/**
	 * The tray icon is removed before System.exit(0) so it does not stay in the notification area;
	 * exit ends the whole JVM, including any running SmsThread.
	 */
	void cerrarTodo()
	{
		if (trayIconAvailable)
		{
			SystemTray.getSystemTray().remove(trayIcon);
		}
		System.exit(0);
	}

	/**
	 * Installs a wrapper around event dispatch; pushing it onto the system queue routes every
	 * later AWT event through it, not only tray events.
	 */
	void prepareTrayIconFix(final JPopupMenu jpopup)
	{
		// Magia: Fix para popupmenu de tray
		class PopupFixQueue extends EventQueue {
			/**
			 * The popup to hide when a tray event fails during dispatch.
			 */
			private JPopupMenu popup;

			public PopupFixQueue(JPopupMenu popup) {
				super();
				this.popup = popup;
			}

			/**
			 * Every exception thrown while dispatching any event is caught here, printed and not
			 * rethrown. Only when the event came from the tray icon is the popup also hidden, so a
			 * failed tray click cannot leave the menu stuck open.
			 */
			protected void dispatchEvent(AWTEvent event) {
				try {
					super.dispatchEvent(event);
				} catch (Exception ex) {
					ex.printStackTrace();
					if (event.getSource() instanceof TrayIcon)
						popup.setVisible(false);
				}
			}
		}

		// Each push stacks another wrapper on top of the current queue; registerTrayIcon calls
		// this once, from the constructor.
		Toolkit.getDefaultToolkit().getSystemEventQueue().push(new PopupFixQueue(jpopup));
	}

	/**
	 * The three tray states; setTrayIcon maps each one to an image and a tooltip.
	 */
	enum TrayIcons{
		Ok,NotAvail,NewMail
	};

	void setTrayIcon(TrayIcons ti)
	{
		// Without a tray, trayIcon and the images are null, so returning here avoids touching
		// them.
		if (!trayIconAvailable)
		{
			return;
		}
		switch(ti)
		{
			case Ok:
				this.trayIcon.setImage(this.trayOk);
				this.trayIcon.setToolTip("NexoSMS Server");
				break;
			case NotAvail:
				this.trayIcon.setImage(this.trayNotAvail);
				this.trayIcon.setToolTip("NexoSMS Server - No disponible");
				break;
			case NewMail:
				this.trayIcon.setImage(this.trayNewMail);
				this.trayIcon.setToolTip("NexoSMS Server - Tiene mensajes nuevos");
				break;
		}
	}

	/**
	 * Loads three images, builds one popup whose items share a single listener that switches on
	 * the action command, creates the icon with the mouse handler, installs the event queue
	 * wrapper and only then adds the icon. If tray.add throws AWTException the flag stays false
	 * and the constructor falls back to EXIT_ON_CLOSE.
	 */
	void registerTrayIcon() {
		// Captured because inside the anonymous listeners below, this refers to the listener, not
		// the frame.
		final JFrame thisFrame = this;
		if (SystemTray.isSupported()) {
			// get the SystemTray instance
			SystemTray tray = SystemTray.getSystemTray();
			// load the tray images

			trayOk = createImageIcon(
					"sms_protocol.gif", "tray").getImage();

			trayNewMail = createImageIcon(
					"tray-new.gif", "tray").getImage();

			trayNotAvail = createImageIcon(
					"tray-notavail.gif", "tray").getImage();

			// listener for the items of the tray popup menu
			final ActionListener listener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Both guards let a programmatic call with a null event, or an item without a
					// command, do nothing instead of throwing.
					if (e == null) return;
					if (e.getActionCommand() == null) return;
					if (e.getActionCommand().equals("activity")) {
						thisFrame.setVisible(true);
					} else
					if (e.getActionCommand().equals("settings")) {
						// The frame is made visible before the preferences dialog opens, because
						// the dialog is placed relative to it.
						thisFrame.setVisible(true);
						menuPrefsActionPerformed(null);
					} else
					if (e.getActionCommand().equals("module")) {
						AppDialogParameters.showParametersDialog();
					} else
					if (e.getActionCommand().equals("devices")) {
						// Hands a Windows command line to the external launcher; cmd /C runs
						// devmgmt.msc, which opens the Device Manager console.
						AppWebManager.execExternalApp("cmd /C devmgmt.msc");
					} else
					if (e.getActionCommand().equals("version")) {
						mitemAboutActionPerformed(null);
					} else
					if (e.getActionCommand().equals("info")) {
						AppWebManager.openWebpage("http://www.support-site.example/soporte/gprs/index.htm");
					} else
					if (e.getActionCommand().equals("exit")) {
						cerrarTodo();
					}
				}
			};

			// Items appear in this order: activity, settings, module, devices, version, info,
			// exit, split into groups by separators; each action command must match a branch in
			// the listener above or the click does nothing.
			JPopupMenu popup = new JPopupMenu();
			JMenuItem activityItem = new JMenuItem("Actividad");
			activityItem.setIcon(createImageIcon("stock_channel.png", "activity"));
			activityItem.setActionCommand("activity");
			activityItem.addActionListener(listener);
			popup.add(activityItem);

			JMenuItem defaultItem = new JMenuItem("Configuración");
			defaultItem.setIcon(createImageIcon("settings.gif", "pp"));
			defaultItem.setActionCommand("settings");
			defaultItem.addActionListener(listener);
			popup.add(defaultItem);

			JMenuItem moduleItem = new JMenuItem("Módulo");
			moduleItem.setIcon(createImageIcon("status.gif", "module"));
			moduleItem.setActionCommand("module");
			moduleItem.addActionListener(listener);
			popup.add(moduleItem);

			popup.addSeparator();

			JMenuItem devicesItem = new JMenuItem("Dispositivos");
			devicesItem.setIcon(createImageIcon("tool2.png", "devices"));
			devicesItem.setActionCommand("devices");
			devicesItem.addActionListener(listener);
			popup.add(devicesItem);

			popup.addSeparator();

			JMenuItem versionItem = new JMenuItem("Versión");
			versionItem.setIcon(createImageIcon("version.gif", "version"));
			versionItem.setActionCommand("version");
			versionItem.addActionListener(listener);
			popup.add(versionItem);

			JMenuItem infoItem = new JMenuItem("Info on-line");
			infoItem.setIcon(createImageIcon("info.gif", "info"));
			infoItem.setActionCommand("info");
			infoItem.addActionListener(listener);
			popup.add(infoItem);

			popup.addSeparator();
            
			JMenuItem exitItem = new JMenuItem("Salir");
			exitItem.setIcon(createImageIcon("app-exit.png", "exit"));			
			exitItem.setActionCommand("exit");
			exitItem.addActionListener(listener);
			popup.add(exitItem);

			// Starts with the OK image and the plain tooltip; no AWT PopupMenu is passed because
			// the Swing popup above is shown by hand in the mouse handler.
			trayIcon = new TrayIcon(trayOk, "NexoSMS Server", null);

			trayIcon.addMouseListener(new MouseAdapter(){
				@Override
				public void mouseReleased(MouseEvent e) {
					// A double click restores the hidden window, the same effect as the activity
					// menu item.
					if (e.getClickCount()==2)
					{
						thisFrame.setVisible(true);
					}
					// Only mouseReleased is overridden, so the popup opens on platforms that
					// report the popup trigger on release.
					if (e.isPopupTrigger()) { //if the event shows the menu
						// A popup that is already open is left where it is rather than moved.
						if (popup.isVisible())
						{
							return;
						}
						// The popup is placed at the point the tray event reports.
						popup.setLocation(e.getX(), e.getY());
						// The popup has no owning component, so it is set as its own invoker.
						popup.setInvoker(popup);
						popup.setVisible(true);
					}
				}

			});

			// The wrapper is installed before the icon is added, so it is already active for the
			// first tray event.
			prepareTrayIconFix(popup);
			try {
				tray.add(trayIcon);
				// Reached only if add did not throw.
				trayIconAvailable = true;
			} catch (AWTException e) {
				System.err.println(e);
			}
		} else {
			trayIconAvailable = false;
		}
	}

	/**
	 * Order matters: initComponents must build the fields before anything uses them, and
	 * registerTrayIcon must run before the close operation is chosen, because that choice reads
	 * trayIconAvailable.
	 */
	public MainFrame(SmsThread sThread) {

		initComponents();      
		Log.setMainFrame(this);
		this.setTitle("NexoSMS Server");
		registerTrayIcon();

		if (trayIconAvailable)
		{
			// With a tray icon, closing the window only hides it; the server keeps running and the
			// window comes back through the tray.
			setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		}
		else
		{
			// This repeats the EXIT_ON_CLOSE already set in initComponents, so without a tray
			// closing the window ends the program.
			setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		}

		// The window icon uses the same image as the OK tray state; a missing resource would make
		// createImageIcon return null here.
		setIconImage(createImageIcon("sms_protocol.gif", "icon").getImage());

		smsThread = sThread;

		ActionListener statusListener = new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				// Until a thread is supplied, every tick returns at once and the fields keep their
				// initial "-".
				if (smsThread == null) return;
				SmsStats stats = smsThread.getStats();
				textOutQueue.setText("" + stats.getNumEnCola());
				textSended.setText("" + stats.getNumMandados());
				textInbox.setText("" + stats.getNumEntrantes());

				// The signal level is scaled to the progress bar's default 0 to 100 range and
				// truncated: 0.73 gives 73 and 0.999 gives 99.
				progressSignal.setValue( (int)(100.0*stats.getSignalLevel()) );
				// The label renders as HTML so the provider name appears in bold.
				lblServicio.setText("<html>Proveedor: <b>" + stats.getServiceProvider() + "</b>");

				// Unless a fatal error was flagged, any positive inbox count shows the new-mail
				// icon: 2 gives NewMail and 0 gives Ok.
				if (!wasFatalError)
				{
					if (stats.getNumEntrantes()>0)
					{
						setTrayIcon(TrayIcons.NewMail);
					} else
					{
						setTrayIcon(TrayIcons.Ok);
					}
				}

			}
		};
		// A Swing Timer repeats by default and fires its listener on the event dispatch thread,
		// the thread Swing components must be updated on.
		statusTimer = new Timer( 500 , statusListener );

		// Start timer

		statusTimer.start();

	}

    /** Builds the form's components and layout. */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Builds every component before the menus and layouts below refer to them.
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        textOutQueue = new JTextField();
        textSended = new JTextField();
        jLabel3 = new JLabel();
        textInbox = new JTextField();
        jScrollPane1 = new JScrollPane();
        txtLog = new JTextArea();
        toolBar = new JToolBar();
        lblSignal = new JLabel();
        progressSignal = new JProgressBar();
        lblServicio = new JLabel();
        jMenuBar1 = new JMenuBar();
        jMenu1 = new JMenu();
        menuSalir = new JMenuItem();
        jMenu2 = new JMenu();
        menuPrefs = new JMenuItem();
        jMenuItem2 = new JMenuItem();
        jSeparator1 = new JPopupMenu.Separator();
        jMenuItem1 = new JMenuItem();
        jMenuItem3 = new JMenuItem();
        jMenu3 = new JMenu();
        mitemAbout = new JMenuItem();

        // The constructor overrides this close operation after it knows whether the tray is
        // available.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("NexoSMS Server");

        jPanel1.setBorder(BorderFactory.createTitledBorder("Estado"));

        // A leading slash makes this an absolute resource path, which here names the gui package.
        jLabel1.setIcon(new ImageIcon(getClass().getResource("/gui/stock_outbox.png"))); // NOI18N
        jLabel1.setText("Mensajes en cola de Salida");

        jLabel2.setIcon(new ImageIcon(getClass().getResource("/gui/stock_mail-send.png"))); // NOI18N
        jLabel2.setText("Mensajes enviados");

        textOutQueue.setEditable(false);
        textOutQueue.setText("-");

        textSended.setEditable(false);
        textSended.setText("-");

        jLabel3.setIcon(new ImageIcon(getClass().getResource("/gui/stock_mail-open.png"))); // NOI18N
        jLabel3.setText("Mensajes en bandeja de entrada");

        textInbox.setEditable(false);
        textInbox.setText("-");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Two columns: the three labels, then a fixed 133 pixel gap, then the read-only fields.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1)
                    .addComponent(jLabel2)
                    .addComponent(jLabel3))
                .addGap(133, 133, 133)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(textSended, GroupLayout.Alignment.LEADING)
                    .addComponent(textOutQueue, GroupLayout.Alignment.LEADING)
                    .addComponent(textInbox, GroupLayout.Alignment.LEADING))
                .addContainerGap())
        );
        // Labels and fields are stacked in two parallel sequences, so their rows line up only
        // through the gaps chosen here.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addGap(11, 11, 11)
                        .addComponent(jLabel2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jLabel3))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(textOutQueue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(textSended, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(textInbox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jScrollPane1.setEnabled(false);
        jScrollPane1.setFont(new java.awt.Font("Tahoma", 0, 10)); // NOI18N

        txtLog.setEditable(false);
        // The log area gets a pale yellow background and stays read-only; it changes only through
        // logString.
        txtLog.setBackground(new java.awt.Color(255, 255, 220));
        txtLog.setColumns(20);
        txtLog.setFont(new java.awt.Font("Monospaced", 0, 12)); // NOI18N
        // Wrapping long lines avoids horizontal scrolling in the log.
        txtLog.setLineWrap(true);
        txtLog.setRows(5);
        jScrollPane1.setViewportView(txtLog);

        toolBar.setFloatable(false);
        toolBar.setRollover(true);

        lblSignal.setIcon(new ImageIcon(getClass().getResource("/gui/stock_channel.png"))); // NOI18N
        // Ties the signal icon label to the progress bar it describes.
        lblSignal.setLabelFor(progressSignal);
        lblSignal.setHorizontalTextPosition(SwingConstants.LEADING);
        lblSignal.setMaximumSize(new java.awt.Dimension(32, 16));
        lblSignal.setMinimumSize(new java.awt.Dimension(32, 16));
        lblSignal.setPreferredSize(new java.awt.Dimension(32, 16));
        toolBar.add(lblSignal);

        progressSignal.setForeground(new java.awt.Color(102, 153, 255));
        progressSignal.setToolTipText("Nivel de señal GSM");
        // Fixed at 200 by 17 by making minimum, preferred and maximum equal, so the toolbar cannot
        // stretch it.
        progressSignal.setMaximumSize(new java.awt.Dimension(200, 17));
        progressSignal.setMinimumSize(new java.awt.Dimension(200, 17));
        progressSignal.setPreferredSize(new java.awt.Dimension(200, 17));
        // Paints the current value as a percentage over the bar.
        progressSignal.setStringPainted(true);
        toolBar.add(progressSignal);

        lblServicio.setText("Proveedor: -");

        // Alt plus the mnemonic letter opens each menu from the keyboard.
        jMenu1.setMnemonic('a');
        jMenu1.setText("Archivo");

        menuSalir.setIcon(new ImageIcon(getClass().getResource("/gui/app-exit.png"))); // NOI18N
        menuSalir.setMnemonic('s');
        menuSalir.setText("Salir");
        menuSalir.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                menuSalirActionPerformed(evt);
            }
        });
        jMenu1.add(menuSalir);

        jMenuBar1.add(jMenu1);

        jMenu2.setMnemonic('o');
        jMenu2.setText("Opciones");

        menuPrefs.setIcon(new ImageIcon(getClass().getResource("/gui/settings.gif"))); // NOI18N
        menuPrefs.setMnemonic('p');
        menuPrefs.setText("Configuración / Preferencias");
        menuPrefs.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                menuPrefsActionPerformed(evt);
            }
        });
        jMenu2.add(menuPrefs);

        jMenuItem2.setIcon(new ImageIcon(getClass().getResource("/gui/security.gif"))); // NOI18N
        jMenuItem2.setText("Administrador de licencias");
        jMenuItem2.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                jMenuItem2ActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItem2);
        jMenu2.add(jSeparator1);

        jMenuItem1.setIcon(new ImageIcon(getClass().getResource("/gui/status.gif"))); // NOI18N
        jMenuItem1.setText("Módulo (Test)");
        jMenuItem1.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                jMenuItem1ActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItem1);

        jMenuItem3.setIcon(new ImageIcon(getClass().getResource("/gui/inbox_test.gif"))); // NOI18N
        jMenuItem3.setText("Servicio (Test)");
        jMenuItem3.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                jMenuItem3ActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItem3);

        jMenuBar1.add(jMenu2);

        jMenu3.setMnemonic('y');
        jMenu3.setText("Ayuda");

        mitemAbout.setIcon(new ImageIcon(getClass().getResource("/gui/gtk-about.png"))); // NOI18N
        mitemAbout.setText("Acerca de...");
        mitemAbout.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                mitemAboutActionPerformed(evt);
            }
        });
        jMenu3.add(mitemAbout);

        jMenuBar1.add(jMenu3);

        setJMenuBar(jMenuBar1);

        // The content pane stacks the toolbar, provider label, status panel (100 high) and log
        // (154 high), with a gap that can grow between label and panel.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1)
                    .addComponent(jPanel1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
            .addGroup(layout.createSequentialGroup()
                .addGap(19, 19, 19)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 389, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblServicio, GroupLayout.PREFERRED_SIZE, 198, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(6, 6, 6)
                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lblServicio)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 10, Short.MAX_VALUE)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 154, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // pack sizes the frame to these preferred sizes, before the constructor sets its title and
        // close behavior.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void menuPrefsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_menuPrefsActionPerformed
        // Passes this frame as owner and centers the dialog over it.
        Prefs p = new Prefs(this, true);
        p.setLocationRelativeTo(this);
        p.setVisible(true);
    }//GEN-LAST:event_menuPrefsActionPerformed

    private void menuSalirActionPerformed(ActionEvent evt) {//GEN-FIRST:event_menuSalirActionPerformed
        // Menu exit and tray exit share one shutdown path, so both remove the tray icon.
        cerrarTodo();
    }//GEN-LAST:event_menuSalirActionPerformed

    private void mitemAboutActionPerformed(ActionEvent evt) {//GEN-FIRST:event_mitemAboutActionPerformed
        Splash_2.showAboutBox();
}//GEN-LAST:event_mitemAboutActionPerformed

    /**
     * Runs the module check; any exception is caught and turned into an error dialog that names
     * the configured COM port and App.ERROR_CHECK_MODULE.
     */
    private void jMenuItem1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItem1ActionPerformed
        try {
            Main.checkModule();
        } catch (Exception ex) {
            // The raw exception message goes to standard output between bars, so empty or
            // whitespace messages stay visible.
            System.out.println("e.checkModule:|"+ex.getMessage()+"|");
            String s_port = FilePrefs.getComPort();
            String s = "No se puede verificar el módulo GSM.\n\nVerificar las conexiones del puerto en la PC\n("+s_port+") y en el puerto del equipo.\nDesde Configuración/Preferencias\nverificar los parámetros de configuración.\n";
            s = s + "\nErrorCode: "+String.valueOf(App.ERROR_CHECK_MODULE);
            Main.MsgErr(s);
        }
    }//GEN-LAST:event_jMenuItem1ActionPerformed

    private void jMenuItem2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItem2ActionPerformed
        System.out.println("_lic_mgr");
        // Opens the license manager with this frame as its argument.
        Prefs.licenseManager(this);
    }//GEN-LAST:event_jMenuItem2ActionPerformed

    private void jMenuItem3ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItem3ActionPerformed
        // One timestamp is reused in the test message and in the confirmation, so both show the
        // same moment.
        String timeStamp = (new Date()).toString();
        System.out.println("_service_test:|" + timeStamp + "|");
        // Without a thread the item does nothing and no dialog is shown.
        if (smsThread != null) {
            String s = "NexoSMS Server:\nMensaje de prueba\n";
            s = s + timeStamp + "\n";
            // Sends the text through the thread's inbox entry point as a service test, and only
            // after that shows the confirmation.
            smsThread.putMessageOnInbox(s);
            String s_info = "Mensaje de prueba\nenviado al servicio\nde correo (inbox).\n" + timeStamp + "\n\n";
            Prefs.MsgInfo(s_info);
        }
    }//GEN-LAST:event_jMenuItem3ActionPerformed

	/**
	* @param args the command line arguments
	*/
	public static void main(String args[]) {
		// Builds the frame on the event dispatch thread with no SmsThread, so the status fields
		// stay at "-" until setSmsThread is called.
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				new MainFrame(null).setVisible(true);
			}
		});
	}

    // Variables declaration//GEN-BEGIN:variables
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JMenu jMenu1;
    private JMenu jMenu2;
    private JMenu jMenu3;
    private JMenuBar jMenuBar1;
    private JMenuItem jMenuItem1;
    private JMenuItem jMenuItem2;
    private JMenuItem jMenuItem3;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JPopupMenu.Separator jSeparator1;
    private JLabel lblServicio;
    private JLabel lblSignal;
    private JMenuItem menuPrefs;
    private JMenuItem menuSalir;
    private JMenuItem mitemAbout;
    private JProgressBar progressSignal;
    private JTextField textInbox;
    private JTextField textOutQueue;
    private JTextField textSended;
    private JToolBar toolBar;
    /**
     * The log area, written only through logString.
     */
    private JTextArea txtLog;
    // End of variables declaration//GEN-END:variables
}
