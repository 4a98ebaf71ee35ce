/*
 * Holds a flag and the latest data list for the size view, registering the given observer at
 * construction; the setters only store values and never call setChanged or notifyObservers.
 */
package ixnolin;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class OnlineSizeHistogramObserver extends Observable {
    public OnlineSizeHistogramObserver(Observer ob) {
        addObserver(ob);
    }
    public void setExists(boolean exists)
    {
    	histSizeExist=exists;
    }
    public boolean getExists()
    {
	return histSizeExist;
    }
    
    public void setHistData(ArrayList data)
    {
    	histData=data;
    }
    
    public ArrayList getHistData()
    {
    	return histData;
    }
    private boolean histSizeExist;
    private ArrayList histData;
}
