/*
 * Builds a borderless window with the app version title above an image and a close button below,
 * sized from the image and centred on screen. showSplashScreen shows one on top for 1.3 seconds
 * while blocking its calling thread, then hides it. showAboutBox shows one, keeps it in the static
 * field and leaves it open until its button is pressed.
 */
package Splash;

import app.App;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;

import beltanix.Main;

public class Splash_2 extends JWindow implements MouseListener {
	
	public static final long serialVersionUID = 1L;
	/**
	 * Set only by showAboutBox; showSplashScreen keeps its window in a local variable and leaves
	 * this unchanged.
	 */
	public static Splash_2 splash = null;
	
	public void mousePressed(MouseEvent ev) {}
	public void mouseExited(MouseEvent event) {}
	public void mouseReleased(MouseEvent event) {}
	public void mouseClicked(MouseEvent event) {}
	public void mouseEntered(MouseEvent event) {}
	
	/**
	 * The path is resolved relative to this class's package; on a miss the message goes to stderr
	 * and null is returned, and the constructor then dereferences the icon, so splash.gif must sit
	 * next to this class.
	 */
	protected ImageIcon createImageIcon(String path,String description) {		
        URL imgURL = getClass().getResource(path);
        if (imgURL != null) return new ImageIcon(imgURL, description);
        System.err.println("Couldn't find file: " + path);
        return null;
	}
	
	public static void showSplashScreen(){
	    Splash_2 splash = new Splash_2(true);
	    splash.toFront();
	    splash.setAlwaysOnTop(true);
	    splash.setVisible(true);
	    try{
	    	// An interrupt ends the 1300 ms wait early and is ignored.
	    	Thread.sleep(1300);
	    }catch(Exception e){}
	    splash.setVisible(false);
	    splash.setAlwaysOnTop(false);
	}	
	
	public static void showAboutBox(){
	    splash = new Splash_2(false);
	    splash.setAlwaysOnTop(true);
	    splash.setVisible(true);
	}	
	
	public Splash_2(boolean isSplash){		
		String nombre_app = App.getVersionString();		
        // With the constants in App this gives, for example, "NexoSMS Server v2.05 DEBUG Mode",
        // since the minor version 5 is zero-padded to two digits.
        if(Main.debugMode) nombre_app += " DEBUG Mode";
        System.out.println("_about:|" + nombre_app + "|");
        
		setLayout(new java.awt.BorderLayout());
		
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		
		Icon icon = createImageIcon("splash.gif","Splash");		
		JLabel img = new JLabel(icon,JLabel.CENTER);			
		// Only about boxes register the image for mouse events, and every handler above is empty.
		if(!isSplash) img.addMouseListener(this);
		img.setBackground(Color.white);		
		setBackground(Color.white);
		panel.add(img,BorderLayout.CENTER);
		panel.setBackground(Color.white);
		
		JLabel nombre = new JLabel(nombre_app,JLabel.CENTER);					
		Font font = nombre.getFont();			
		nombre.setFont(new Font(font.getFontName(),Font.PLAIN,12));
		nombre.setBackground(new Color(240,240,240));
		nombre.setBorder(BorderFactory.createEtchedBorder());
		nombre.setOpaque(true);
		panel.add(nombre,BorderLayout.NORTH);
		
		panel.setBorder(BorderFactory.createEtchedBorder());
		
		// A 300x200 image gives a 380x280 window.
		setSize(icon.getIconWidth() + 80,icon.getIconHeight() + 80);		
		getContentPane().setBackground(Color.white);
		
		// Center window on the screen
		Dimension ss = Toolkit.getDefaultToolkit().getScreenSize();
		// This must follow setSize because it reads getWidth and getHeight; a 1920x1080 screen and
		// a 380x280 window give (770, 400).
		setLocation((ss.width - getWidth()) / 2,(ss.height - getHeight()) / 2);		
		
		add(panel,BorderLayout.CENTER);
		
		JButton closeButton = new JButton("Cerrar");
		closeButton.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					// Splash_2.this names the window, since a plain this would be the listener.
					Splash_2.this.setVisible(false);
					Splash_2.this.dispose();
				}			
			});			
		add(closeButton,BorderLayout.SOUTH);
		
		doLayout();
	}	
}
