/*
 * Static table model holding the column headers and one row per cluster category, with count cells
 * left empty.
 */
package ixnolin;

public class analysisTabDataExtend {

    /**
     * Column indices for the name and value cells.
     */
    public static final int NAME = 0;
    public static final int VALUE = 1;
    public static String[] header = {"Name" , "Count", "Count_all"};
    public static Object[][] innerData = {{"","","All_frames"},
            {"Total", "", ""},
            {"Dots", "", ""},
            {"Small blobs", "", ""},
            {"Curly tracks", "", ""},
            {"Heavy blobs", "", ""},
            {"Heavy tracks", "", ""},
            {"Straight tracks", "", ""},
    };

}
