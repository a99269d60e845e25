/*
 * Serves one SMTP client over one socket in a fixed order: greeting, HELO, MAIL FROM, any RCPT TO
 * lines, DATA with the body, then QUIT. Each client line is read into the shared field line, and
 * the wait helpers only check that field, so the caller must read before calling them. Any line
 * out of order throws, the catch in run closes the socket, and nothing is queued. Only after QUIT
 * is answered and the socket is closed does one SmsMessage per recipient go to the SMSSender.
 */
package smtpserver;

import gui.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.util.Vector;

import parser.AddressParser;

import sms.SmsMessage;

public class DoComms implements Runnable
{
  private Socket server;
  private String line, input;
  private DataInputStream in;
  private PrintStream out;
  private SMSSender smsSender;
  private String userName;

  DoComms (Socket server, SMSSender ss, String _userName)
  {
  	this.server = server;
  	userName=_userName;
  	smsSender=ss;
  }
  
  /* Envio: 220 nexo.sms
    Recibo: HELO
    Envio: 250 OK
    Recibo MAIL FROM:
    Envio: 250 OK
    Recibo RCPT TO:
    Envio: 250 OK
    Recibo DATA
    Envio: 354 Start mail input; end with <CRLF>.<CRLF>
  */

	void sendWelcome()
	{
		out.println("220 nexo.sms");
	}

	void sendOK()
	{
		out.println("250 OK");
	}

	void sendNotImplemented()
	{
		out.println("502 Not Implemented");
	}

	void sendNoSuchUser()
	{
		out.println("550 No such user");
	}

	void sendStartMailInput()
	{
		out.println("354 Start mail input; end with <CRLF>.<CRLF>");
	}

	void sendClosing()
	{
		out.println("221 nexo.sms Service closing transmition channel");
	}

	void sendWrongAddr(String descr)
	{
		out.println("550 "+descr);
	}

	void waitHELO() throws IOException
	{
		boolean retry=true;
		while(retry)
		{
			line=in.readLine();
			retry=false;
			// EHLO is refused with 502 so the client retries with HELO; a null line from a closed
			// connection throws on startsWith and ends the session.
			if(line.startsWith("EHLO"))
			{
				sendNotImplemented();
				retry=true;
			}
			else if(!line.startsWith("HELO"))
				throw new IOException("Error wait HELO");
		}
	}

	/**
	 * Does not read; it checks the current line's prefix and returns the rest, so MAIL FROM:<a@b>
	 * gives <a@b>.
	 */
	String waitForStringHeader(String startString) throws IOException
	{
		String s="";

		if(!line.startsWith(startString))
			throw new IOException("Error waiting for "+startString);

		s=line.substring(startString.length());
		return s;
	}

	String waitMAILfrom() throws IOException
	{
		return waitForStringHeader("MAIL FROM:");
	}

	String waitRCPTTo() throws IOException
	{
		return waitForStringHeader("RCPT TO:");
	}

	String waitDATA() throws IOException
	{
		return waitForStringHeader("DATA");
	}

	String waitQUIT() throws IOException
	{
		return waitForStringHeader("QUIT");
	}

	// Se espera una linea vacia seguida por el cuerpo del mensaje.
	// Descartar la primera linea (vacia)
	String receiveMsgData() throws IOException
	{
		// Lines before the first empty line are dropped, that empty line is skipped, later lines
		// are kept with a newline, and a lone dot ends the body. For example, Subject: x, an empty
		// line, hola, then a dot gives hola followed by a newline; any further empty line is kept
		// as a newline.
		boolean again=true;
		String data="";
		boolean firstEmptyLineOK=false;
		while(again)
		{
			line = in.readLine();
			if((line.length()==0) && (!firstEmptyLineOK))
			{
				firstEmptyLineOK=true;
			}
			else
			{
				if(line.equals("."))
					break;
				else if(firstEmptyLineOK)
					data+=line+"\n";
			}
		}
		return data;
	}
	
	public void run ()
	{
		String from, to, data;
		Vector<String> recipients = new Vector<String>();
		SmsMessage msg;
		input = "";

	    try
	    {
	      in = new DataInputStream(server.getInputStream());
	      out = new PrintStream(server.getOutputStream());

	      sendWelcome();
	      waitHELO();
	      sendOK();

	      // Leer MAIL FROM y luego RCPT TO hasta llegar a DATA
		  line=in.readLine();
	      from=waitMAILfrom();
		  // The sender must match the configured user name; otherwise the client gets 550 and the
		  // socket is closed with nothing queued.
		  if(!AddressParser.getRawMailAddress(from).equals(userName))
		  {
			sendWrongAddr("Direccion No Valida. Debe ser igual al nombre de usuario configurado en las preferencias.");
			server.close();
			return;
		  }
		  
		  sendOK();

		  while(true)
		  {
			  line = in.readLine();
			  // The first non-RCPT line ends the loop and must be DATA; with no RCPT lines the
			  // session still completes but queues nothing.
			  if(!line.startsWith("RCPT TO:"))
				  break;
			  to=waitRCPTTo();
			  if(!AddressParser.verifyToAddress(to))
			  {
				  sendWrongAddr("Direccion No Valida. Las direcciones posibles son <numero-telefono@sms>");
				  server.close();
				  return;
			  }
			  sendOK();
			  recipients.add(to);
		  }
		  // Next line should be DATA
		  waitDATA();
	      sendStartMailInput();
	      // Every kept line ends in a newline, and the last one is removed next, so hola plus
	      // newline becomes hola before the length check.
	      data=receiveMsgData();
	      // Eliminar CR/LF final:
	      if(data.length()>0)
	    	  data=data.substring(0,data.length()-1);
		  // Verificar largo mensaje:
	      if(data.length()>smsSender.getMaxMsgLength())
	      {
	    	  // A body over the limit is rejected with 550, not split into several SMS.
	    	  sendWrongAddr("EL MENSAJE SUPERA LA CANTIDAD MAXIMA DE CARACTERES: "+smsSender.getMaxMsgLength()+".");
	    	  server.close();
	    	  return;
	      }
		  sendOK();	      

	      // A line other than QUIT here throws, so even an accepted body is not queued.
	      line = in.readLine();
	      waitQUIT();
	      
	      sendClosing();
	      server.close();

	      // Pasar el mensaje al sender.
	      // Tener en cuenta el multi-recipiente:
	      for(int i=0;i<recipients.size();i++)
	      {
		      Log.println("-- Mensaje para "+recipients.elementAt(i));
	    	  // Sender and recipient are passed as received, including any angle brackets, and
	    	  // each recipient gets the same body.
	    	  msg=new SmsMessage(from,recipients.elementAt(i),data);
				Log.println("A: "+recipients.elementAt(i));
	    	  smsSender.enqueueSms(msg);
	      }
	    }
	    catch (Exception ioe)
	    {
	      Log.println("IOException on socket listen: " + ioe);
	      ioe.printStackTrace();
	      try
	      {
	    	  server.close();
	      }
	      catch(Exception ex)
	      {
	      }
	    }
	}
}
