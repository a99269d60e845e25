/*
 * Accepts TCP connections and starts a new DoComms thread for each, passing the shared sender and
 * the user name. The port is bound in the constructor, so a busy port makes construction throw,
 * while accepting begins only after startThread.
 */
package smtpserver;

import gui.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class SmtpServer implements Runnable
{
  /**
   * Static port and user name are overwritten by each constructor, so every instance uses the
   * values of the most recent one.
   */
  private static int tcpPort=25;
  private SMSSender smsSender;
  private static int maxConnections=0; // Listen forever
  private ServerSocket listener;
  private static String userName="sms@nexo";
  Thread thread;

  public SmtpServer(SMSSender s, int port, String _userName) throws Exception
  {
  	smsSender=s;
  	userName=_userName;
  	tcpPort=port;
  	listener=new ServerSocket(tcpPort);
  	thread=new Thread(this);
  }

  public void startThread()
  {
  	thread.start();
  }

  public void run()
  {
	  Socket server;
	  int i = 0;
	  // With maxConnections 0 the loop never ends; a positive value caps the accept attempts,
	  // counting failed ones.
	  while (i++ < maxConnections || maxConnections == 0)
	  {
	    try
	    {
	      server = listener.accept();
	      Log.println("-- Conexión entrante.");
	      DoComms conn_c = new DoComms(server, smsSender, userName); 
	      Thread t = new Thread(conn_c);
	      t.start();
	    }
	    catch (IOException ioe)
	    {
	      Log.println("IOException on socket listen: " + ioe);
	      ioe.printStackTrace();
	    }
	  }
  }
}
