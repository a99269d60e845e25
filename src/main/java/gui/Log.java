/*
 * Forwards log lines and fatal-error signals to the registered MainFrame, doing nothing until one
 * is set.
 */
package gui;

public class Log{	
    static MainFrame mainFrame = null;
	
	public static void setMainFrame(MainFrame mf){
		mainFrame = mf;
	}
	
	public static synchronized void println(String s){		
		if(mainFrame == null) return;
		mainFrame.logString(s);		
	}
	
	public static synchronized void fatalError(){		
		if(mainFrame == null) return;
		mainFrame.fatalError();		
	}
}
