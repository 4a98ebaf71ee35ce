package cz.renvelin.pixelman.shared.gui;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;

/**
 * Table whose editable cells start editing on a single click and keep the edit when the table
 * loses the focus.
 */
public class JEditableTable extends JTable
{
   public JEditableTable()
   {
      putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
      ((DefaultCellEditor)getDefaultEditor(Object.class)).setClickCountToStart(1);
   }
}
