package cz.renvelin.pixelman.shared.gui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the cells the user can edit on white and the read-only ones on grey.
 */
public class EditableTableCellRenderer extends DefaultTableCellRenderer
{
   private static final Color READ_ONLY_COLOR = new Color(235, 235, 235);

   @Override
   public Component getTableCellRendererComponent( JTable table, Object value, boolean selected,
      boolean focus, int row, int column )
   {
      Component c = super.getTableCellRendererComponent(table, value, selected, focus, row, column);
      // Selected cells keep the selection colour set by the superclass. The component is reused
      // across cells, so unselected cells get their background set on every call.
      if( !selected )
         c.setBackground(table.isCellEditable(row, column) ? Color.WHITE : READ_ONLY_COLOR);
      return c;
   }
}
