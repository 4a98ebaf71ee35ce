/*
 * Holds the exists flag and the latest data list shared by a producer and the energy window, which
 * reads element 0 of the list; the setters only store values and never notify.
 */
package ixnolin;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class OnlineEnergyHistogramObserver extends Observable {
    public OnlineEnergyHistogramObserver(Observer ob) {
        addObserver(ob);
    }
    public void setExists(boolean exists)
    {
    	histEnergyExist=exists;
    }
    public boolean getExists()
    {
	return histEnergyExist;
    }
    
    public void setHistData(ArrayList data)
    {
    	histData=data;
    }
    
    public ArrayList getHistData()
    {
    	return histData;
    }
    
    private boolean histEnergyExist;
    private ArrayList histData;
}
