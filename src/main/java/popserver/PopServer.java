package popserver;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class PopServer implements Runnable
{
    private static int       tcpPort=110;
    private SMSReceiver smsReceiver;
    private String popUserName;
    private String popPassword;
    private static int     maxConnections=0;
    private ServerSocket     listener;
    Thread thread;

    public PopServer(SMSReceiver s,int port,String userName,String pass) throws Exception
    {
        smsReceiver= s;
        tcpPort = port;
        listener = new ServerSocket(tcpPort);
        thread = new Thread(this);
        popUserName=userName;
        popPassword=pass;
    }



    public void startThread()
    {
        thread.start();
    }

    public void log(String s)
    {
        System.out.println("POP3: "+s);
    }


/** Main loop.  Listen for a connection, accept it, spawn off a handler
 * for that connection, and then wait for another connection.
 * */

    public void run()
    {


	int    i=0;

        while((i++ < maxConnections) || (maxConnections == 0))
        {
            try {
                  Socket s;
                  s=listener.accept();

                  /* fork off.  This could be a killer on the whole system load
                   * as there will be at least one thread per connection.
                   */
                  log("-- Conexión entrante.");

                  DoComms conn_c= new DoComms(s,smsReceiver,popUserName,popPassword);
                  Thread t = new Thread(conn_c);
                  t.start();
                }catch(IOException ioe) {
                    log("IOException on socket listen: " + ioe);
                    ioe.printStackTrace();
                   }
        }
     }

}
