/*
 * Holds messages in arrival order and can save the whole list to a file, or reload it, with Java
 * serialization. Every access holds the shared mutex lock, and popMessage takes from the front, so
 * pushMessage and popMessage together act as a FIFO queue.
 */
package util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

public class MessageQueue<T> {

    Mutex mutex = new Mutex();

    Vector<T> mensajes = new Vector<T>();

    public MessageQueue() {
    }

    public void loadQueueFromFile(String fileName) throws Exception {
        synchronized (mutex) {
            try (FileInputStream file = new FileInputStream(fileName); ObjectInputStream ois = new ObjectInputStream(file)) {
                // Replaces the whole list with the deserialized Vector; the cast is unchecked, so
                // element types are not verified here.
                mensajes = (Vector<T>)ois.readObject();
            }
        }
    }

    public void saveQueueToFile(String fileName) throws Exception {
        synchronized (mutex) {
            try (FileOutputStream file = new FileOutputStream(fileName); ObjectOutputStream oos = new ObjectOutputStream(file)) {
                // Every element must be serializable, or writeObject throws.
                oos.writeObject(mensajes);
            }
        }
    }
    
    public synchronized int getNumMessages() {
        synchronized (mutex) {
            return mensajes.size();
        }
    }

    public synchronized void pushMessage(T element) {
        synchronized (mutex) {
            mensajes.add(element);
        }
    }

    public synchronized T getMessage(int index) {
        synchronized (mutex) {
            // An index at or past the end gives null instead of an exception, while a negative
            // index still throws from elementAt.
            if (mensajes.size() <= index)
                return null;
            return mensajes.elementAt(index);
        }
    }

    public synchronized void removeMessage(int num) {
        synchronized (mutex) {
            mensajes.remove(num);
        }
    }

    public synchronized T popMessage() {
        synchronized (mutex) {
            // Returns null when empty, which cannot be told apart from a null element that was
            // pushed.
            if (mensajes.size() == 0)
                return null;
            return mensajes.remove(0);
        }
    }

}
