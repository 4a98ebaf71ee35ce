package cz.renvelin.pixelman.jsensorscan;

import java.util.Observable;
import java.util.Observer;

/**
 * msgSender is a messenger utility class to send messages
 * to its observer
 */
public class msgSender extends Observable {
    
    private String message;

    public msgSender(Observer ob) {
        this.addObserver(ob);
    }
    
    /**
     * setChanged is needed first, because notifyObservers does nothing unless the object is marked
     * changed.
     */
    public void sendMessage(String msg) {
        this.message = msg;
        setChanged();
        notifyObservers();
    }
    
    /**
     * Returns the text of the latest sendMessage, so observers can read it when they are notified.
     */
    public String receiveMessage() {
        return message;
    }
    
}
