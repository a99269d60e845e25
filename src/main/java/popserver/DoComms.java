/*
 * Runs one client session of a POP3-style dialogue: a greeting, a USER then PASS check against the
 * credentials given at construction, then a loop answering STAT, UIDL, LIST, RETR, DELE and QUIT
 * from the SMSReceiver. The field line holds the last line read and waitForStringHeader parses
 * that field, so each read must come before its check. STAT takes the snapshot of hashes that
 * UIDL, RETR and DELE number into. Any exception ends the session by closing the socket.
 */
package popserver;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;

import sms.SmsMessage;

public class DoComms implements Runnable {
    private Socket       server;
    /**
     * line is shared between run and the helper methods: reads store into it and
     * waitForStringHeader parses it.
     */
    private String       line,input;
    private DataInputStream in;
    private PrintStream out;
    private SMSReceiver smsReceiver;
    private String      popUser;
    private String      popPasswd;


    /**
     * Only stores its arguments; the streams are opened in run, so the send methods work only once
     * run has started.
     */
    DoComms(Socket server,SMSReceiver ss,String user,String pass) {
        this.server=server;
        smsReceiver=ss;
        popUser=user;
        popPasswd=pass;
    }

    void sendWelcome()
    {
        out.println("+OK POP3 server ready <gateway.example>");
    }
    void sendOK()
    {
        out.println("+OK");
    }
    void sendERR(String descr)
    {
        out.println("-ERR: "+descr);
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
        out.println("221 gateway.example Service closing transmition channel");
    }

    void sendWrongAddr(String descr)
    {
        out.println("550 "+descr);
    }

    /**
     * Returns the rest of line after the prefix, e.g. line "USER bob" with prefix "USER " gives
     * "bob"; on a mismatch it throws IOException, which in run closes the connection.
     */
    String waitForStringHeader(String startString) throws IOException
    {
        if (!line.startsWith(startString))
            throw new IOException("Error waiting for "+startString+" GOT: "+line);
        return(line.substring(startString.length()));

    }

    String waitMAILfrom() throws IOException
    {
        return(waitForStringHeader("MAIL FROM:"));
    }

   String waitRCPTTo() throws IOException
    {
        return(waitForStringHeader("RCPT TO:"));
    }

    String waitDATA() throws IOException
    {
        return(waitForStringHeader("DATA"));
    }

    String waitQUIT() throws IOException
    {
        return(waitForStringHeader("QUIT"));
    }


    /**
     * Reads lines until a lone ".", skipping everything before the first empty line as header and
     * appending each later line plus a newline; e.g. "Subject: x", "", "hi", "." returns "hi\n".
     * Later empty lines are kept as empty body lines.
     */
    String receiveMsgData() throws IOException
    {
        boolean again=true;
        String data="";
        boolean firstEmptyLineOK=false;
        while(again)
        {
          line = in.readLine();
          // Descartar header de mensaje
          if ((line.length()==0)&&(!firstEmptyLineOK))
             {
               firstEmptyLineOK=true;
               continue;
             }
          //finishing dot means end of message
          if (line.equals(".")) break;
          // Procesar el body del mensaje
          if (firstEmptyLineOK)
             data+=line+"\n";
        }
        return(data);
    }

    public void log(String s)
    {
        System.out.println("POP3: "+s);
    }

    public void run()
    {

        input="";
        try {
                in = new DataInputStream(server.getInputStream());
                out = new PrintStream(server.getOutputStream());
            sendWelcome();
            while(true)
            {

                line = in.readLine();
                // Before login, any line not starting with "USER " gets an error and the loop
                // reads again.
                if (line.startsWith("USER "))
                {
                    log("AUTH");
                    String user = waitForStringHeader("USER ");
                    if (!user.equals(popUser))
                    {
                        sendERR("Usuario incorrecto");
                        throw new Exception("Error usuario");
                    }
                    sendOK();
                    // PASS must be the very next line; anything else makes waitForStringHeader
                    // throw and the session ends.
                    line = in.readLine();
                    String pass = waitForStringHeader("PASS ");
                    if (!pass.equals(popPasswd))
                    {
                        sendERR("Clave incorrecta");
                        throw new Exception("Error pass");
                    }
                    sendOK();

                    // Both stay empty until STAT, so RETR and DELE sent before STAT are answered
                    // with an error.
                    int numNew=0;
                    String hashes []=null;

            while (true)
            {
            line = in.readLine();

            if (line.startsWith("STAT"))
                {
                    // Size sums message lengths in characters; two messages of 5 and 7 characters
                    // answer "+OK 2 12".
                    numNew=smsReceiver.getNumNewSms();
                    hashes=new String[numNew];
                    int size=0;
                    for (int i=0;i<numNew;i++)
                    {
                        SmsMessage msg=smsReceiver.getNewSms(i);
                        hashes[i]=msg.getHash();
                        size+=msg.getMessage().length();
                    }
                    out.println("+OK "+numNew+" "+size);
                }
            else if (line.startsWith("UIDL"))
                {
                    out.println("+OK "+numNew);
                    for (int i=0;i<numNew;i++)
                    {
                        out.println(""+(i+1)+" "+hashes[i]);
                    }
                    out.println(".");
                }
            else if (line.startsWith("LIST"))
            {
                int i;
                // Per-message sizes are fetched live by index from the receiver, not from the STAT
                // snapshot.
                out.println("+OK "+numNew+" 100");
                for (i=0;i<numNew;i++)
                {
                    out.println(""+(i+1)+" "+smsReceiver.getNewSms(i).getMessage().length());
                }
                out.println(".");
            }
            else if (line.startsWith("RETR"))
                {
                    // A missing or non-numeric argument throws (a bare "RETR" already fails in
                    // substring), and the outer catch closes the session.
                    int i=Integer.valueOf(line.substring("RETR ".length(),line.length())).intValue();
                    log("Retr "+i);
                    if (hashes==null || i<1 || i>hashes.length)
                    {
                        sendERR("Error hash");
                        continue;
                    }
                    // Numbers are 1-based, so RETR 1 reads hashes[0]; looking up by hash finds the
                    // same message even if the receiver's order changed, and null means it is
                    // gone, e.g. after DELE.
                    SmsMessage msg=smsReceiver.getNewSms(hashes[i-1]);
                    if (msg==null)
                    {
                        sendERR("Error hash null");
                        continue;
                    }
                   out.println("+OK "+msg.getMessage().length()+" octets");
                   out.println("Date: "+msg.getDate());
                   out.println("From: "+msg.getFrom()+"@sms");
                   out.println("To: "+msg.getTo()+"@sms");
                   out.println("Subject: SMS");
                   out.println("");
                   out.println(msg.getMessage());
                   out.println(" ");
                   out.println(".");
                }

            else if (line.startsWith("DELE"))
            {
                int i=Integer.valueOf(line.substring("DELE ".length(),line.length())).intValue();
                log("Delete  "+i);
                if (hashes==null || i<1 || i>hashes.length)
                {
                    sendERR("Error Dele hash");
                    continue;
                }
                // Deletion is immediate in the receiver while hashes keeps the old entry, so a
                // later RETR of the same number answers "Error hash null".
                smsReceiver.deleteNewSms(hashes[i-1]);
                sendOK();
            }
            else if (line.startsWith("QUIT"))
            {
                sendOK();
                break;
            }
            else
                sendERR("Comando no implementado");
            // Reached after STAT, UIDL, LIST, a successful RETR or DELE, and unknown commands; the
            // error paths skip it through continue.
            log("proc: "+line);
            }
             // After QUIT the socket is closed and returning ends this connection's thread.
             server.close();
            return;





                }
               else
               {
                   sendERR("Esperando usuario");
               }
            }
        }
        catch (Exception e) {
            // Also catches the deliberate exceptions from a failed login; errors while closing are
            // ignored.
            e.printStackTrace();
            try {server.close();} catch (Exception e1) {}
        }
    }
}
