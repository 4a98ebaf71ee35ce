/*
 * Holds a flag and the latest data list for the volume view, registering the given observer at
 * construction; the setters only store values and never call setChanged or notifyObservers.
 */
package ixnolin;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class OnlineVolumeHistogramObserver extends Observable {
    public OnlineVolumeHistogramObserver(Observer ob) {
        addObserver(ob);
    }
    public void setExists(boolean exists)
    {
    	histVolExist=exists;
    }
    public boolean getExists()
    {
	return histVolExist;
    }
    
    public void setHistData(ArrayList data)
    {
    	histData=data;
    }
    
    public ArrayList getHistData()
    {
    	return histData;
    }
    private boolean histVolExist;
    private ArrayList histData;
}
