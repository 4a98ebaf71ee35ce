/*
 * Copies the map's entries once, in the map's iteration order, into an array of rows of key and
 * value, so later changes to the map do not show in the table. No cell is editable, since
 * isCellEditable keeps AbstractTableModel's false.
 */
package cz.renvelin.pixelman.shared.gui;

import java.util.LinkedHashMap;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only two-column table (name, value) of a map's entries, in the map's order.
 */
public class LinkedHashMapTableModel extends AbstractTableModel
{
   private static final String[] COLUMNS = { "Name", "Value" };
   private final String[][] mRows;

   public LinkedHashMapTableModel( LinkedHashMap<String, String> map )
   {
      mRows = new String[map.size()][];
      int i = 0;
      for( String key : map.keySet() )
         mRows[i++] = new String[] { key, map.get(key) };
   }

   @Override
   public int getRowCount()
   {
      return mRows.length;
   }

   @Override
   public int getColumnCount()
   {
      return COLUMNS.length;
   }

   @Override
   public String getColumnName( int column )
   {
      return COLUMNS[column];
   }

   @Override
   public Object getValueAt( int row, int column )
   {
      return mRows[row][column];
   }
}
