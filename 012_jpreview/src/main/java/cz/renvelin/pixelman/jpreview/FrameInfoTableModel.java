/*
 * Backs a read-only two-column Swing table of name/value rows describing the current image frame.
 * The constructor seeds eleven rows in the order of the ROW_ constants, so those constants double
 * as list indices. setStringValue and setPointValue overwrite one row's value and refresh the
 * table, while setSelections grows or shrinks the list so that each row from ROW_SELECTS onward
 * holds one selection rectangle.
 */
package cz.renvelin.pixelman.jpreview;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableModel;

/**
 * TableModel containing informations about current frame (image viewer).
 */
@SuppressWarnings("serial")
public class FrameInfoTableModel extends DefaultTableModel {

	
	private static final int COLUMNS_COUNT = 2;	
	
	
	/**
	 * Each index must match the position of its row added in the constructor; reordering one
	 * without the other shows values under the wrong name.
	 */
	public static final int ROW_COORDS = 0, 
							ROW_COUNT = 1,
							ROW_MIN = 2,
							ROW_MAX = 3,
							ROW_PIXCOUNT = 4,
							ROW_TOTAL = 5,
							ROW_MEAN = 6,
							ROW_STDDEV = 7,
							ROW_SNR = 8,
							ROW_COMMENT = 9,
							ROW_SELECTS = 10;
	
	public static final String TXT_COORDS = "[X,Y]:",
							TXT_COUNT = "Count:",
							TXT_MIN ="Min:",
							TXT_MAX = "Max:",
							TXT_PIXCOUNT = "Pixel Count:",
							TXT_TOTAL = "Total:",
							TXT_MEAN = "Mean:",
							TXT_STDDEV = "Std.Dev.:",
							TXT_SNR = "SNR:",
							TXT_COMMENT = "Comment:",
							TXT_SELECTS = "Selections:";	
	
	private String [] columnNames = {"Name", "Value"};	
	
	/**
	 * Rows past index 10 are read by setSelections as extra selection rows, so addItem and
	 * removeItem change its slot count.
	 */
	private ArrayList<InfoItem> mInfoData = new ArrayList<InfoItem>();
	
	
	
	// Constructor /////////////////////////////////////////////////////////////////////
	
	public FrameInfoTableModel(){
		
		mInfoData.add(new InfoItem(TXT_COORDS, "[0,0]"));
		mInfoData.add(new InfoItem(TXT_COUNT, "0"));
		mInfoData.add(new InfoItem(TXT_MIN, "0"));
		mInfoData.add(new InfoItem(TXT_MAX, "0"));
		mInfoData.add(new InfoItem(TXT_PIXCOUNT, "0"));
		mInfoData.add(new InfoItem(TXT_TOTAL, "0"));
		mInfoData.add(new InfoItem(TXT_MEAN, "0"));
		mInfoData.add(new InfoItem(TXT_STDDEV, "0"));
		mInfoData.add(new InfoItem(TXT_SNR, "0"));
		mInfoData.add(new InfoItem(TXT_COMMENT, ""));
		mInfoData.add(new InfoItem(TXT_SELECTS, ""));
	}	

	
	///////////////////////////////////////////////////////////////////////////////////
	
	
	@Override
	public Class getColumnClass(int column){
		return String.class;
	}
	
	
	@Override
	public int getColumnCount(){
		return COLUMNS_COUNT;
	}
	
	@Override
	public String getColumnName(int column){
		return columnNames[column];
	}
	
	@Override
	public int getRowCount(){
		// Field initializers run only after the DefaultTableModel constructor returns, so an
		// overridden call made during it would see a null list; the guard reports 0 rows then.
		if ( mInfoData == null ) return 0;		
		return mInfoData.size();
	}
	
	@Override
	public Object getValueAt(int row, int column){
		return column == 0 ? mInfoData.get(row).name : mInfoData.get(row).value;
	}
	
	@Override
	public boolean isCellEditable(int row, int column){
		return false;
	}
	
	
	public void setStringValue(int row, String value){
		// Out-of-range rows are ignored silently; a null value is stored as an empty string.
		if ( row < 0 || row > mInfoData.size()-1 ) return;		
		mInfoData.get(row).value = (value == null) ? "" : value;
		fireTableDataChanged(); // all
	}
	
	public void setPointValue(int row, Point value){
		// The point must be non-null; Point(12,7) is shown as [12,7].
		setStringValue(row, "[" + value.x + "," + value.y + "]");
	}
	

	
	/**
	 * Appends at the end and fires no table event.
	 */
	public void addItem(String name, String value){		
		mInfoData.add(new InfoItem(name, value));
	}
		
	public void removeItem(int row){
		if ( row < 0 || row > mInfoData.size()-1 ) return;
		mInfoData.remove(row);
	}

	
	public void setSelections(List<Rectangle> selections, double [] means){
		
		// Selection slots are counted from ROW_SELECTS itself, so the seeded 11 rows give 1 slot
		// and 13 rows give 3.
		int selCount = mInfoData.size() - 10;
		
		if ( selections.isEmpty() ){
			mInfoData.get(ROW_SELECTS).value = "";
			// With no selections and only the single slot, the cleared text is kept without firing
			// a table event.
			if ( selCount == 1 ) return;
		}	
		
		if ( selections.size() > selCount ){
			// Example: 3 selections and 1 slot append 2 blank rows, so the selections fill indices
			// 10 to 12.
			for ( int i=0; i<selections.size()-selCount; i++ ) addItem("", "");
		}
		
		if ( selections.size() < selCount ){
			for ( int i=0; i<selCount-selections.size(); i++ ){
				// The size guard keeps the ROW_SELECTS row itself, so going from 3 slots to 0
				// selections leaves 11 rows with an empty last value.
				if ( mInfoData.size() > ROW_SELECTS+1 ) mInfoData.remove(mInfoData.size()-1);
			}
		}
		
		for ( int i=0; i<selections.size(); i++ ){
			String text;
			Rectangle selection = selections.get(i);	
			// means, when given, is read at index i and must hold at least as many entries as
			// there are selections.
			if ( means != null ){
				text = String.format("[%d,%d,%d,%d, mean=%f]", 
						selection.x, selection.y, selection.width, selection.height, means[i]);
			}
			else {
				text = String.format("[%d,%d,%d,%d]", 
						selection.x, selection.y, selection.width, selection.height);
			}
			mInfoData.get(ROW_SELECTS+i).value = text;			
		}
		
		fireTableDataChanged(); // all
	}
	

}
