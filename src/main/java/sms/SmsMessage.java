package sms;

import java.io.Serializable;

import util.ShaCalc;

/**
 * Clase para SMSMessage.  Un SMSMessage encapsula la información asociada a un
 * mensaje SMS dentro del sistema.
 *
 */
//Serializable es necesario para almacenar este objeto en una cola de mensajes
public class SmsMessage implements Serializable {
    // Identificador de la versión para la serialización/deserialización.
	public static final long serialVersionUID = 1L;
    // Cuántas veces debo reintentar el pedido de envío.
    private static int retryTimes = 3;
    // Atributos de los mensajes.
    // Dirección de origen del mensaje.
    String addrFrom;
    // Dirección destinataria del mensaje.
    String addrTo;
    // Cuerpo (payload) del mensaje.
    String msgData;
    // Fecha.
    String date;
    // Cuantos intentos me quedan al intentar enviar este mensaje.
    int retriesLeft;
    // Hash code. para saber si ya lo recibi
    String hash;

    // Calcula el SHA-1 para ser utilizado como hash del mensaje.
    void updateSHA() {
    	// The four fields are joined without separators, so ("ab","c") and ("a","bc") give the
    	// same hash input. If ShaCalc throws, the error is only logged and hash keeps its previous
    	// value, which is null for a new message.
    	try {
			// Utilizo los campos From, To, el mensaje en si y la fecha para
	    	// almacenar el hash calculado.
	    	hash = ShaCalc.SHA1(addrFrom + addrTo + msgData + date);
		} catch (Exception ex) {
    		System.out.println("e.updateSHA:|" + ex.getMessage() + "|");
		}
    }

    /**
     * Devuelve el SHA-1 asociado a este SMS Message.
     */
    public String getHash() {
    	return hash;
    }

    /**
     * ctor.
     *
     * @param from source address.
     * @param to destination address.
     * @param message the body of the SMS Message.
     * @param _date is the date.
     */
    public SmsMessage(String from, String to, String message, String _date) {
        addrFrom = from;
        addrTo = to;
        msgData = message;
        date = _date;
        retriesLeft = retryTimes;
        // The hash is computed only at construction; changing a field afterwards does not update
        // it.
        updateSHA();
    }

    /**
     * ctor.
     *
     * @param from source address.
     * @param to destination address.
     * @param message the body of the SMS.
     */
    public SmsMessage(String from, String to, String message) {
    	addrFrom = from;
    	addrTo = to;
    	msgData = message;
    	// Using "" keeps the date part of the hash input empty instead of the text "null".
    	date = ""; // Initialized.
    	retriesLeft = retryTimes;
        updateSHA();
    }

    /**
     * Return the body (payload) of the message.
     */
    public String getMessage() {
        return msgData;
    }

    /**
     * @return the from-address of this message.
     */
    public String getFrom() {
        return addrFrom;
    }

    /**
     * @return the to-address of this SMS message.
     */
    public String getTo() {
        return addrTo;
    }

    /**
     * Get the date when this message was received.
     */
    public String getDate() {
    	return date;
    }
    /**
     * Resta un intento de envío. Esta función debe ser llamada cada vez
     * que un pedido de envío de un mensaje falla.
     */
    public void decrementRetryCount() {
        // Starts at retryTimes (3) and never goes below 0.
        if (retriesLeft > 0) {
            retriesLeft--;
        }
    }

    /**
     * Get retries remaining.
     */
    public int getRetriesLeft() {
        return retriesLeft;
    }

    @Override
	public String toString() {
        return "---- SMS Message -----\nFrom: " + addrFrom + "\nTo: " + addrTo + "\nDate: " + date + "\nMensaje: " + msgData + "\n";
	}
}
