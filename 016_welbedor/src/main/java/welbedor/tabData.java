package welbedor;

public class tabData {

    /**
     * indices for inner table columns
     */
    public static final int NAME = 0,
            VALUE = 1;
    
    /**
     * header names for the inner table
     */
    public static String[] header = {"Name","Value"};
    
    /**
     * the inner Object table for the plugin
     */
    public static Object[][] innerData = {{"XY",""},
                                          {"",""},
                                          {"Min",""},
                                          {"Max",""},
                                          {"",""},
                                          {"Total",""},
                                          {"",""},
                                          {"",""},
                                          {"",""}
                                         };
}
