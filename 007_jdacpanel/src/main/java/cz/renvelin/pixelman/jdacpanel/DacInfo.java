package cz.renvelin.pixelman.jdacpanel;

/**
 * One row of the DAC panel; getDacsInfo fills one per chip DAC plus a final row for the external
 * DAC.
 */
public class DacInfo {
    public String dacName;       //name
    public double from;          //mini val
    public double to;            //maxi val
    public boolean lock;

    public boolean doubleDac;    //Save as double digit or int
    public int dacIndex;
    public boolean visible;
    public double value;
}
