package ixnolin;

/**
 * Class stores header strings and data array for JTable
 * 
 */
public class tabData {

	//definition of columns
	public final static int NAME = 0;
	/**
	 * These indices select the column in each innerData row: 0 is the name, 1 is the value.
	 */
	public final static int VALUE = 1;
	/** header of table (names of columns) */
	public static String[] header = { "Name", "Value" };
	/** data of table */
	public static Object[][] innerData = {
		{"XY",""},
		{"",""},
		{"Min",""},
		{"Max",""},
		{"",""},
		{"",""},
		{"",""},
		{"",""},
		{"",""},
	};
}
