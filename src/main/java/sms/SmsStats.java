package sms;

/**
 * Provides numbers concerning sms states.
 */
public class SmsStats {
	// numero de mensajes mandados
	int smsMandados;
	// numero de mensajes en cola para ser mandados
	int smsEnCola;
	// numero de mensajes entrantes
	int smsEntrantes;
	// nivel de la señal GSM
	double signalLevel;
	// proveedor del servicio GSM
	String serviceProvider;
	
	public int getNumMandados() {
		return smsMandados;
	}
	
	public int getNumEnCola() {
		return smsEnCola;
	}
	
	public int getNumEntrantes() {
		return smsEntrantes;
	}
	
	public double getSignalLevel() {
		return signalLevel;
	}
	
	public String getServiceProvider() {
		return serviceProvider;
	}
	
	/**
	 * Counts start at 0 and the provider at "-". signalLevel keeps Java's default 0.0 until set
	 * from within the package.
	 */
	public SmsStats() {
		smsMandados = 0;
		smsEnCola = 0;
		smsEntrantes = 0;
		serviceProvider = "-";
	}
}
