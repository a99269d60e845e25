/*
 * Starts external commands and opens addresses in the default browser. The String and URL
 * overloads convert their argument to a URI and pass it to the URI overload. The exceptions each
 * method catches are printed to the console, not rethrown.
 */
package gui;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class AppWebManager
{
	public static void execExternalApp(String command){			
		try{			
            Runtime runtime = Runtime.getRuntime(); 
            // exec splits the command on whitespace and does not wait for the process to finish.
            runtime.exec(command);			
		}catch (IOException ex){
			System.out.println("e.execExternalApp:|"+ex.getMessage()+"|");
		}
    }
	public static void openWebpage(String str) {				
		try {
			URI uri = new URI(str);
			openWebpage(uri);			
		}catch (Exception ex){
			System.err.println("e.openWebpage:|str:"+ex.getMessage()+"|");
		}
	}	
	public static void openWebpage(URI uri) {		
		// Browsing needs both desktop support and the BROWSE action; otherwise only a message is
		// printed.
		Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;				
		if(desktop != null && desktop.isSupported(Desktop.Action.BROWSE)){
			try {
				desktop.browse(uri);				
			}catch (Exception ex){
				System.out.println("#e.openWebpage:|uri:"+ex.getMessage()+"|");
			}
		}else{
			System.out.println("#e.openWebpage:|Desktop does not support the browse action|");
		}
	}
	
	public static void openWebpage(URL url){
		try{
			openWebpage(url.toURI());
		}catch (URISyntaxException ex){
			System.out.println("#e.openWebpage:|url:"+ex.getMessage()+"|");
		}
	}
}
