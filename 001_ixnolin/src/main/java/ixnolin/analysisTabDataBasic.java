/*
 * Static data for an analysis table: three column titles and a six-row grid whose rows match that
 * column layout. NAME and VALUE give the indexes of the first two columns.
 */
package ixnolin;

public class analysisTabDataBasic {
    public static final int NAME = 0;
    public static final int VALUE = 1;
    public static String[] header = {
      "Name",
      "Count",
      "Count_all"
    };
    public static Object[][] innerData = {
        // Name      Count          Count_all         
        {"", "", "All_frames"},       
        {"", "", ""},       
        {"Beta","","" },                  
        {"Gamma","","" },
        {"","",""  },                  
        {"","",""  },             
    };
}
