/*
 * Keeps the rows as string lists in mItems, served by an anonymous AbstractTableModel. A
 * TableRowSorter over that model does the sorting and the text filter, so view rows differ from
 * model rows and must be mapped with convertRowIndexToModel. clear and addItem change the list
 * without firing events, so refreshData must follow them. setColumnNames fires a structure change
 * that rebuilds the columns, so setColumnWidths must come after it.
 */
package cz.renvelin.pixelman.shared.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

/**
 * Read-only table of text rows, sortable by column and filtered by a text any cell of a shown
 * row contains (case ignored). Rows added with addItem show after refreshData.
 */
public class JListTable extends JTable
{
   private String[] mColumnNames = new String[0];
   private final List<List<String>> mItems = new ArrayList<List<String>>();
   private final AbstractTableModel mModel = new AbstractTableModel()
   {
      public int getRowCount()
      {
         return mItems.size();
      }

      public int getColumnCount()
      {
         return mColumnNames.length;
      }

      @Override
      public String getColumnName( int column )
      {
         return mColumnNames[column];
      }

      public Object getValueAt( int row, int column )
      {
         List<String> item = mItems.get(row);
         // Rows shorter than the column count show empty cells; for example, a one-element row in
         // a three-column table gives "" in columns 1 and 2. Elements beyond the column count
         // never show.
         return column < item.size() ? item.get(column) : "";
      }
   };
   private final TableRowSorter<AbstractTableModel> mSorter = new TableRowSorter<AbstractTableModel>(mModel);

   public JListTable()
   {
      setModel(mModel);
      setRowSorter(mSorter);
      setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
   }

   public void setColumnNames( String[] names )
   {
      mColumnNames = names;
      // With JTable's default automatic column creation, this recreates the columns and drops any
      // widths set before.
      mModel.fireTableStructureChanged();
   }

   public void setColumnWidths( int[] widths )
   {
      for( int i = 0; i < widths.length && i < getColumnCount(); i++ )
         getColumnModel().getColumn(i).setPreferredWidth(widths[i]);
   }

   public void clear()
   {
      // Fires no event; the table keeps its old view until refreshData.
      mItems.clear();
   }

   public void addItem( List<String> item )
   {
      mItems.add(item);
   }

   public void refreshData()
   {
      mModel.fireTableDataChanged();
   }

   public void setFilter( String text )
   {
      // Pattern.quote makes the text literal and (?i) ignores case, so "a.b" matches "A.B" but not
      // "axb". With no column indices the filter checks every column and accepts a row if any cell
      // contains the text. Null or empty text removes the filter.
      mSorter.setRowFilter(text == null || text.isEmpty() ? null
         : RowFilter.<AbstractTableModel, Integer>regexFilter("(?i)" + Pattern.quote(text)));
   }

   /**
    * Model row of a view row; a negative row (no selection) stays as it is.
    */
   @Override
   public int convertRowIndexToModel( int viewRow )
   {
      // Lets getSelectedRow's -1 be passed straight in; the sorter only accepts indexes of shown
      // rows.
      return viewRow < 0 ? viewRow : super.convertRowIndexToModel(viewRow);
   }
}
