package cz.renvelin.pixelman.jsensorscan;

public class tabFrameData {
    /**
     * Column indexes into each innerData row and into header.
     */
    public static final int NAME = 0;
    public static final int VALUE = 1;

    /**
     * Headers of table for frame data
     */
    public static String[] header = {"Name", "Value"};
    /**
     * Initial data to display in table for frame data
     */
    public static Object[][] innerData = {
        {"XY", ""},
        {"Value", ""},
        {"Min", ""},
        {"Max", ""},
        {"Pix.count", ""},
        {"Total", ""},
        {"Mean", ""},
        {"Std. dev.", ""}
    };
}
