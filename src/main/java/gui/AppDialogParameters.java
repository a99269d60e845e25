/*
 * Shows a modal dialog whose table lists module and mail parameters, names in column 0 and values
 * in column 1, read from the shared static data array. showParametersDialog fills that array from
 * G24 fields and FilePrefs getters, then builds, centres and shows the dialog. The constructor
 * creates the table over the array before initComponents, which wraps the table in its scroll pane
 * and lays out a gradient header and a data panel. The constructor then moves the scroll pane into
 * a new content pane with an OK button. Both the OK button and the window close box call
 * updateTrayMenu and then dispose.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.Box;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import prefs.FilePrefs;

import sms.G24;

public class AppDialogParameters extends JDialog {

	public static final long serialVersionUID = 1L;
	/**
	 * Preferred width in pixels of the table viewport, paired with a fixed height of 396.
	 */
	public static int width = 390;
	/**
	 * Each row is {name, value}, and the row index is the key used by the setters, so
	 * setStaticParametersValues depends on this exact order. Rows 0 and 17 have empty names and
	 * act as spacers, and row 17 is never filled.
	 */
	public static Object[][] data = {
		{ "",""},
		{ "at_echo",""},
		{ "at_init",""},
		{ "at_cmgf",""},
		{ "at_cpin",""},
		{ "at_cgsn",""},
		{ "at_cscs",""},
		{ "at_cset",""},
		{ "at_csmp",""},
		{ "at_info",""},
		{ "at_mmgl",""},
		{ "at_cops",""},
		{ "at_csq",""},
		{ "at_rev","" },
		{ "gsm.com.port","" },
		{ "gsm.enc.type","" },
		{ "gsm.lic.code","" },
		{ "","" },
		{ "sms.pop3.port","" },
		{ "sms.pop3.user","" },
		{ "sms.pop3.pass","" },
		{ "sms.smtp.port","" },
		{ "sms.smtp.user","" },
		{ "sms.smtp.timeout","" }
	};
		
	/**
	 * Returns the array itself, so the table and every caller see and change the same cells.
	 */
	public static Object[][] getConfigParameters(){
		return data;
	}
	
	/**
	 * idx must be 0 to 23, otherwise ArrayIndexOutOfBoundsException; only the value column is
	 * written.
	 */
	public static void setConfigParameterValue(int idx,String str){
		data[idx][1] = str;
	}
	
	/**
	 * Throws NullPointerException if a null value was stored at idx.
	 */
	public static String getConfigParameterValue(int idx){
		return data[idx][1].toString();
	}

	/** Creates a new instance of AppDialogParameters */
	public AppDialogParameters(JFrame parent) {
		
		// Modal, so setVisible(true) blocks its caller until the dialog is disposed.
		super(parent, "NexoSMS - Parámetros del módulo", true);
				
		// Create a panel to hold the rest of the dialog
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(3,3));

		// create the table
		String[] columnNames = {"Parámetro","Valor"};		
		// JTable's array constructor reads the cells from data itself, and the table must exist
		// before initComponents wraps it in jScrollPane.
		jTable = new JTable(getConfigParameters(),columnNames);		
		jTable.setPreferredScrollableViewportSize(new Dimension(width,396));
		jTable.setFillsViewportHeight(true);
				
		// Create GUI Builder Components
		initComponents();
		
        // Set app icon
		setIconImage(createImageIcon("task1.gif","icon").getImage());
		
		// Set the header label
		jHeaderLabel.setText("Parámetros");
		
        // Add the table to the top of the dialog panel
        jScrollPane.setBackground(Color.WHITE);
		// A component has only one parent, so this takes the scroll pane out of jDataPanel.
		panel.add(jScrollPane,BorderLayout.NORTH);
		
		// Create the panel to hold the buttons
		JPanel buttPanel = new JPanel();
		buttPanel.setLayout(new FlowLayout());
		
		// Create and add the OK button
		JButton button = new JButton(" OK ");
		// FlowLayout ignores the CENTER constraint and just centres the button.
		buttPanel.add(button, BorderLayout.CENTER);
		// A 1x5 rigid area keeps a small gap between the table and the button row.
		panel.add(Box.createRigidArea(new Dimension(1, 5)), BorderLayout.CENTER);
		panel.add(buttPanel, BorderLayout.SOUTH);
		button.addActionListener(new CloseListener());
		
		// Register the listener with the dialog window
		addWindowListener(new CloseWindowListener());
		
		// 15 pixels of margin on every side; the next line replaces the content pane laid out by
		// initComponents.
		panel.setBorder(new EmptyBorder(15, 15, 15, 15));
		setContentPane(panel);
		// pack sets the size that centerDialog later reads, so it must run before centring.
		pack();		
		
	}
	
	/**
	 * Inner window listener class that closes the dialog if the window is closed.
	 */
	private class CloseWindowListener extends WindowAdapter {
		public void windowClosing(WindowEvent evt) { 
			// Both close paths run updateTrayMenu before dispose, and disposing releases the
			// blocked setVisible in showParametersDialog.
			updateTrayMenu();
			dispose();
		}
	}
	
	/**
	 * Inner action listener class that closes the window if OK is pressed
	 */
	private class CloseListener implements ActionListener {
		public void actionPerformed(ActionEvent evt) { 
			updateTrayMenu();
			dispose();
		}
	}
	
	private void updateTrayMenu(){
	}
	
	private void closeDialog(){		
	}
	
	/** Returns an ImageIcon, or null if the path was invalid. */
    protected ImageIcon createImageIcon(String path,String description) {
        URL imgURL = getClass().getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL, description);
        } else {
            System.err.println("e.createImageIcon:|Couldn't find file: " + path + "|");
            return null;
        }
    }
		
	private static void createAndShowGUI() {
		//Create and set up the window.
		AppDialogParameters dialog = new AppDialogParameters(null);
		//Display the window.
		dialog.setVisible(true);
	}	
	
	/**
	 * Values are written by row index. Row 9 joins two G24 values with a comma, numeric ports and
	 * the timeout become their decimal text, and row 17 is left as a spacer. A null encoding from
	 * FilePrefs would make toString throw.
	 */
	public static void setStaticParametersValues(){
		setConfigParameterValue(0,"");
		setConfigParameterValue(1,G24.at_e0);
		setConfigParameterValue(2,G24.at_init);
		setConfigParameterValue(3,G24.at_cmgf);
		setConfigParameterValue(4,G24.at_cpin);
		setConfigParameterValue(5,G24.at_cgsn);
		setConfigParameterValue(6,G24.at_cscs);
		setConfigParameterValue(7,G24.at_cset);
		setConfigParameterValue(8,G24.at_csmp);
		setConfigParameterValue(9,G24.at_i9 + "," + G24.at_mode);
		setConfigParameterValue(10,G24.at_mmgl);
		setConfigParameterValue(11,G24.at_cops);
		setConfigParameterValue(12,G24.at_csq);
		setConfigParameterValue(13,G24.at_rev);
		setConfigParameterValue(14,FilePrefs.getComPort());
		setConfigParameterValue(15,FilePrefs.getG24Encoding().toString());
		setConfigParameterValue(16,G24.gsm_lic_code);
		setConfigParameterValue(18,String.valueOf(FilePrefs.getPopPort()));
		setConfigParameterValue(19,FilePrefs.getPopUser());
		setConfigParameterValue(20,FilePrefs.getPopPass());
		setConfigParameterValue(21,String.valueOf(FilePrefs.getSmtpPort()));
		setConfigParameterValue(22,FilePrefs.getSmtpUser());
		setConfigParameterValue(23,String.valueOf(FilePrefs.getSmtpTimeout()));
	}
	
	/**
	 * Integer halves are used, so a 420x480 window on a 1920x1080 screen lands at (750, 300). The
	 * window must already be sized, or it is placed by its top-left corner.
	 */
	public static void centerDialog(Window frame){
		Dimension dialogSize =  frame.getSize();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		frame.setLocation(screenSize.width/2-dialogSize.width/2, screenSize.height/2-dialogSize.height/2);
	}
	
	/**
	 * Values must be filled before construction so the table shows them; setVisible then blocks
	 * until the dialog closes.
	 */
	public static void showParametersDialog(){
		setStaticParametersValues();
		AppDialogParameters cdp = new AppDialogParameters(null);
		centerDialog(cdp);
		cdp.setVisible(true);
	}
	
	/**
	 * Properties are loaded before any FilePrefs getter runs, and the dialog is built on the event
	 * thread through invokeLater.
	 */
	public static void main(String[] args) {        
		FilePrefs.loadProps();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {				
				showParametersDialog();
			}
		});			
	}

    private JButton jButtonClose;
	private JPanel jDataPanel;
    /**
     * Static, so every instance shares one header label, and each construction replaces it.
     */
    static JLabel jHeaderLabel;
    private JPanel jHeaderPanel;
	private JScrollPane jScrollPane;
	private JTable jTable;
    private JSeparator jSeparator1;

    private void initComponents() {

		// Fills the whole panel with a vertical gradient from the top colour at y 0 to the bottom
		// colour at the panel height; drawing on a copy of g keeps the paint change off the
		// caller's Graphics.
		jHeaderPanel = new JPanel(){
			public static final long serialVersionUID = 1L;
			protected void paintComponent(Graphics g){
				GradientPaint paint = new GradientPaint(0,0,ConsoleAppGui.INFO_PANEL_TOP_COLOR,0,getHeight(),ConsoleAppGui.INFO_PANEL_BOTTOM_COLOR);
				Graphics2D graphics2D = (Graphics2D) g.create();
				graphics2D.setPaint(paint);
				graphics2D.fillRect(0,0,getWidth(),getHeight());
			}
		};
        jHeaderLabel = new JLabel();
        jDataPanel = new JPanel();
		// Wraps jTable, which the constructor sets just before calling this method.
		jScrollPane = new JScrollPane(jTable);
        jSeparator1 = new JSeparator();
        jButtonClose = new JButton();
		
        jHeaderPanel.setBorder(ConsoleAppGui.DIALOG_PANEL_BORDER);
        jHeaderPanel.setPreferredSize(new Dimension(286, 30));

        jHeaderLabel.setFont(new Font("Tahoma", 1, 12));
        jHeaderLabel.setForeground(ConsoleAppGui.SECTION_LABEL_FONT_COLOR);
        jHeaderLabel.setText("Header");

        GroupLayout jHeaderPanelLayout = new GroupLayout(jHeaderPanel);
        jHeaderPanel.setLayout(jHeaderPanelLayout);
        // The label sits at the left edge, followed by a stretchable gap with a preferred width of
        // 447.
        jHeaderPanelLayout.setHorizontalGroup(
            jHeaderPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jHeaderPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jHeaderLabel)
                .addContainerGap(447, Short.MAX_VALUE))
        );
        jHeaderPanelLayout.setVerticalGroup(
            jHeaderPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jHeaderLabel, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
        );

        jDataPanel.setBackground(new Color(231, 233, 237));
        jDataPanel.setBorder(ConsoleAppGui.DIALOG_PANEL_BORDER);
        jDataPanel.setPreferredSize(new Dimension(276, 375));
		
		jScrollPane.setFont(ConsoleAppGui.DEFAULT_FONT);

        jSeparator1.setPreferredSize(new Dimension(50, 2));

        jButtonClose.setFont(ConsoleAppGui.DEFAULT_FONT);
        jButtonClose.setText("Aceptar");
        jButtonClose.setPreferredSize(new Dimension(90, 28));
        jButtonClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCloseActionPerformed(evt);
            }
        });
        jButtonClose.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jButtonCloseKeyPressed(evt);
            }
        });

        GroupLayout jDataPanelLayout = new GroupLayout(jDataPanel);
        jDataPanel.setLayout(jDataPanelLayout);
        // Horizontally, the separator spans the panel, the scroll pane has 6-pixel side margins,
        // and the button is pushed right by a stretchable gap with a preferred width of 404.
        jDataPanelLayout.setHorizontalGroup(
            jDataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jSeparator1, GroupLayout.DEFAULT_SIZE, 500, Short.MAX_VALUE)
			.addGroup(jDataPanelLayout.createSequentialGroup()
                .addGap(6, 6, 6)
                .addComponent(jScrollPane, GroupLayout.DEFAULT_SIZE, 488, Short.MAX_VALUE)
                .addGap(6, 6, 6))			
			.addGroup(GroupLayout.Alignment.TRAILING, jDataPanelLayout.createSequentialGroup()
				.addContainerGap(404, Short.MAX_VALUE)
                .addComponent(jButtonClose, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(6, 6, 6)
			)
        );
        // Vertically, the scroll pane is fixed at 250 pixels, with 6-pixel gaps around the
        // separator and 8 pixels below the button.
        jDataPanelLayout.setVerticalGroup(
            jDataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jDataPanelLayout.createSequentialGroup()
                .addGap(6, 6, 6)				
				.addComponent(jScrollPane,GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE)
                .addGap(6, 6, 6)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(6, 6, 6)
                .addComponent(jButtonClose, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(8, 8, 8))
        );

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jHeaderPanel, GroupLayout.DEFAULT_SIZE, 500, Short.MAX_VALUE)
            .addComponent(jDataPanel, GroupLayout.DEFAULT_SIZE, 500, Short.MAX_VALUE)
        );
        // The header sits directly on the data panel with no gap, and the data panel is fixed at
        // 406 pixels high.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jHeaderPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(jDataPanel, GroupLayout.PREFERRED_SIZE, 406, GroupLayout.PREFERRED_SIZE))
        );
    }

	private void jButtonCloseActionPerformed(ActionEvent evt) {
		closeDialog();
	}

	/**
	 * Escape calls closeDialog; Enter clicks the button in code, which fires the same action
	 * listener as a mouse click.
	 */
	private void jButtonCloseKeyPressed(KeyEvent evt) {
		if(evt.getKeyCode() == KeyEvent.VK_ESCAPE){
			closeDialog();
		}else if(evt.getKeyCode() == KeyEvent.VK_ENTER){
			jButtonClose.doClick();
		}
	}

}
