/*
 * Holds a flag and the latest data list for the rate view, registering the given observer at
 * construction; the setters only store values and never call setChanged or notifyObservers.
 */
package ixnolin;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class OnlineRateHistogramObserver extends Observable {
    public OnlineRateHistogramObserver(Observer ob) {
        addObserver(ob);
    }
    public void setExists(boolean exists)
    {
    	histRateExist=exists;
    }
    public boolean getExists()
    {
	return histRateExist;
    }
    
    public void setHistData(ArrayList data)
    {
    	histData=data;
    }
    
    public ArrayList getHistData()
    {
    	return histData;
    }
    
    private boolean histRateExist;
    private ArrayList histData;
}
