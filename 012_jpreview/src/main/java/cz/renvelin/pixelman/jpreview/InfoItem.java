package cz.renvelin.pixelman.jpreview;

/**
 * Structure holding Name and String value of an information
 */
class InfoItem {
	
	/**
	 * Label shown in column 0 of the info table.
	 */
	public String name;
	
	/**
	 * Text shown in column 1; it is changed in place by the table model.
	 */
	public String value;
	
	
	public InfoItem(String aname, String avalue){
		name = aname;
		value = avalue;
	}	

}
