/*
 * Runs a worker thread that moves SMS between the GSM module and two message queues. outQueue
 * collects messages handed in through enqueueSms and sends one per loop pass. inQueue collects
 * messages read from the module plus send-failure reports, and outside callers read and delete
 * them by hash. Queues are saved to backup files after sends, receipts and deletions, and
 * startThread reloads both files before the loop begins. Every few passes the loop also refreshes
 * operator and signal data in the shared SmsStats, and it sleeps 100 ms per pass.
 */
package sms;

import app.App;

import gui.AppDialogParameters;
import gui.Log;

import java.util.Date;

import javax.swing.JOptionPane;

import parser.AddressParser;

import popserver.SMSReceiver;

import prefs.FilePrefs;

import smtpserver.SMSSender;

import beltanix.Main;

import util.MessageQueue;

public class SmsThread implements Runnable, SMSSender, SMSReceiver
{
	/**
	 * Static, so the debug parameters dialog is shown at most once for every SmsThread in the
	 * process.
	 */
	public static boolean showedParameters=false;
	/**
	 * Read from preferences once per instance; later preference changes do not reach an existing
	 * thread.
	 */
	private int smsSendTimeout=FilePrefs.getSmtpTimeout();
	Thread thread;
	SmsStats smsStats;

	public G24 getG24() {
		return g24;
	}

	/**
	 * Volatile because stopThread() is called from another thread while run() tests this flag on
	 * each pass.
	 */
	volatile boolean stopThread=false;
	MessageQueue<SmsMessage> inQueue, outQueue;
	G24 g24;
	
	public int getMaxMsgLength()
	{
		return g24.getMaxMsgSize();
	}

	public SmsThread(G24 _g24)
	{
		g24=_g24;
		inQueue=new MessageQueue<SmsMessage>();
		outQueue=new MessageQueue<SmsMessage>();
		thread=new Thread(this);
		stopThread=false;
		smsStats=new SmsStats();
	}

	/**
	 * Refreshes the two queue counts before returning; the same SmsStats object is returned each
	 * time, so callers also see later updates made by the loop.
	 */
	public SmsStats getStats()
	{
		smsStats.smsEnCola=outQueue.getNumMessages();
		smsStats.smsEntrantes=inQueue.getNumMessages();
		System.out.println("_getStats|queue:"+smsStats.smsEnCola+"|in:"+smsStats.smsEntrantes+"|");
		return smsStats;
	}

	public void enqueueSms(SmsMessage msg)
	{
		outQueue.pushMessage(msg);
	}
	
	/**
	 * Wraps raw text in a message with a fixed sender and recipient and adds it to the inbox
	 * without saving the backup file.
	 */
	public void putMessageOnInbox(String s)
	{
		// s: string con el contenido del msg
		SmsMessage msg=new SmsMessage("nexo","test",s);
		inQueue.pushMessage(msg);
	}

	public int getNumNewSms()
	{
		return inQueue.getNumMessages();
	}
	
	/**
	 * Linear search over the inbox that returns -1 when no message has that hash; callers pass
	 * that index on to the queue unchecked and catch whatever follows.
	 */
	private int getIndexByHash(String hash)
	{
		// Busca el indice del mensaje por hash
		int nnew=getNumNewSms();
		
		for(int i=0;i<nnew;i++)
		{
			if(hash.equals(inQueue.getMessage(i).getHash()))
				return i;
		}
		return -1;
	}

	public SmsMessage getNewSms(int i)
	{
		try
		{
			return inQueue.getMessage(i);
		}
		catch(Exception e)
		{
			return null;
		}
	}

	public SmsMessage getNewSms(String hash)
	{
		try
		{
			return inQueue.getMessage(this.getIndexByHash(hash));
		}
		catch(Exception e)
		{
			return null;
		}
	}

	public void deleteNewSms(String hash)
	{
		try
		{
			// If removal throws, the backup below is skipped and the failure is silently ignored.
			inQueue.removeMessage(this.getIndexByHash(hash));
			backupQueue(inQueue);
		}
		catch(Exception e)
		{
		}
	}

	public void startThread()
	{
		// Restoring before start means the loop only runs once saved messages are back; a Thread
		// can be started only once, so a second call throws.
		restoreQueues();		
		thread.start();
	}

	public void stopThread()
	{
		// Only sets the flag; run() finishes its current pass, including the sleep, before
		// exiting.
		stopThread=true;
	}

	void sleep(int t)
	{
		try
		{
			Thread.sleep(t);
		}
		catch(Exception e){}
	}

	void sendSMS(SmsMessage msg)
	{
		String to=AddressParser.filterOnlyNumbers(msg.addrTo);
		try
		{
			Log.println("-- Enviando mensaje para "+to);
			System.out.println("#sending:|"+to+"|timeout:"+smsSendTimeout+"|");
			g24.sendSMS(to, msg.msgData, smsSendTimeout);
			Log.println("-- Mensaje enviado OK");
			smsStats.smsMandados++;
		}
		catch(Exception e)
		{
			Log.println("Error enviando SMS: "+e.getMessage());
			// On failure one retry is used up, and while retries remain the message goes to the
			// back of outQueue behind other queued messages. For example, with one retry left the
			// count drops to 0 and an error report goes to the inbox instead.
			msg.decrementRetryCount();
			int left=msg.getRetriesLeft();
			if(left>0)
			{
				Log.println("Re-encolando. Cuenta: "+left);
				outQueue.pushMessage(msg);
			}
			else
			{
				messageSendError(msg, e);
			}
		}
		// Saved after both success and failure so the file matches the queue after this pop.
		backupQueue(outQueue);
	}

	/**
	 * Checkea si hay nuevos mensajes en el modulo y lo copia.
	 * Auto-borra los mensajes leidos.
	 * @return true si hubo mensaje nuevo, false sino
	 */
	
	private boolean checkForNewSms()
	{
		try
		{
			// A negative number means the module has no unread message.
			int num=g24.getNextUnreadSmsNumber();

			if(num<0)
			{
				return false;
			}

			SmsMessage msg=g24.readSMS(num);
			// One message is taken per call, and deleteAllReadSMS runs only after the push, so a
			// failing readSMS leaves the module untouched.
			inQueue.pushMessage(msg);
			g24.deleteAllReadSMS();
			return true;
		}
		catch(Exception e)
		{
			// Module errors are swallowed here so a read failure does not end the loop.
			return false;
		}
	}

	public void log(String s)
	{
		System.out.println("STH: "+s);
	}
	
	void backupQueue(MessageQueue<SmsMessage> q)
	{
		try
		{
			// The file is chosen by queue identity; any other queue is not saved.
			if(q==inQueue)
				q.saveQueueToFile("inQueue.backup");
			else
				if(q==outQueue)
					q.saveQueueToFile("outQueue.backup");
		}
		catch(Exception e)
		{
			log("Error backup queue: "+e.getMessage());
		}
	}

	void restoreQueues()
	{
		try
		{
			// Each file loads in its own try, so a missing or bad inbox backup does not stop the
			// outbox restore.
			inQueue.loadQueueFromFile("inQueue.backup");
		}
		catch(Exception e){}
		try
		{
			outQueue.loadQueueFromFile("outQueue.backup");
		}
		catch(Exception e){}
	}

	public void run()
	{
		SmsMessage msg;
		String s;
		// Verificar el checkeo de SIM y Signal:
		int gsmCheckInterval=50;
		int gsmCheckSignalInterval=10;
		long gsmCheckIteration=0;

		try
		{
			while(!stopThread)
			{
				// send SMS
				msg=outQueue.popMessage();
				// At most one message is sent per pass.
				if(msg!=null)
				{
					sendSMS(msg);
					backupQueue(outQueue);
				}

				// Check module
				if(checkForNewSms())
					backupQueue(inQueue);

				// Actualizar info modulo
				
				if(gsmCheckIteration%gsmCheckInterval==0)
				{
					// These two calls have no try of their own, so an exception from them ends the
					// thread through the outer catch.
					if(!g24.isPresent())
						Log.println("-- ERROR: GSM NO PRESENTE");
	
					if(!g24.checkSim())
						Log.println("-- ERROR: SIM");

					// Actualizar datos operadora y porcent. senal
					try
					{
						smsStats.serviceProvider=g24.getServiceProvider();
					}
					catch(Exception e)
					{
						s=e.getMessage();
						System.out.println("_e.smsthread.run.1:|"+s+"|");
						// In debug mode the logged text is replaced by a fixed test string.
						if(Main.debugMode)
							s="DEBUG mode test-2...";
						Log.println(s);
					}
				} // gsmCheckInterval

				if(gsmCheckIteration%gsmCheckSignalInterval==0)
				{
					try
					{
						smsStats.signalLevel=g24.getSignalLevel();
					}
					catch(Exception e)
					{
						s=e.getMessage();
						System.out.println("e.smsthread.run.2:|"+s+"|");
						Log.println(s);
					}
				} // gsmCheckSignalInterval
				
				gsmCheckIteration++;

				// Dormir 100ms
				sleep(100);

				// Verificar parametros DEBUG
				showParametersInfo();
				
			}

		}
		catch(Exception ex)
		{
			// Reached only when an exception escapes the loop; the thread then ends for good, logs
			// a fatal error and shows a modal dialog with the port-failure code.
			System.out.println("e.smsThread:|"+ex.getMessage()+"|");
			ex.printStackTrace();
			String serr="Error fatal:|"+ex.getMessage()+"|\n\n"+
				"Comunicación interrumpida.\nVerificar la conexión del módulo GSM\ny luego reiniciar la aplicación.\n";
			serr+="\nErrorCode: "+String.valueOf(App.ERROR_PORT_FAILURE);
			Log.println(serr);
			Log.fatalError();
			JOptionPane.showMessageDialog(null, serr);
		}
	}

	public void showParametersInfo()
	{
		if(Main.debugMode)
		{
			// Verificar parametros DEBUG
			if(!SmsThread.showedParameters)
			{
				// Set before the dialog opens so later passes skip it.
				showedParameters=true;
				System.out.println("_showParametersInfo");
				AppDialogParameters.showParametersDialog();
			}
		}
	}

	/**
	 * Builds a report with the exception text and the original message and puts it in the inbox,
	 * so the failure reaches the user as an incoming message from the server.
	 */
	void messageSendError(SmsMessage errMsg, Exception e)
	{
		SmsMessage m;
		String s="";
		s="--- ERROR ENVIANDO MENSAJE SMS ---\n"+e.getMessage()+"\nMensaje Original:\n"+
			"---------------------------------\n";
		s+=errMsg.toString();
		s+="\n---------------------------------\n";
		m=new SmsMessage("NexoSMS Server", "Error", s, new Date().toString());
		inQueue.pushMessage(m);
	}

	/**
	 * Same report layout as messageSendError, but labelled as a test, addressed to nexo and
	 * carrying caller-supplied text.
	 */
	void messageSendTest(SmsMessage errMsg, String eMsg)
	{
		SmsMessage m;
		String s="";
		s="--- MENSAJE SMS DE PRUEBA ---\n"+eMsg+"\nMensaje Original:\n"+
			"---------------------------------\n";
		s+=errMsg.toString();
		s+="\n---------------------------------\n";
		m=new SmsMessage("NexoSMS Server", "nexo", s, new Date().toString());
		inQueue.pushMessage(m);
	}
}
