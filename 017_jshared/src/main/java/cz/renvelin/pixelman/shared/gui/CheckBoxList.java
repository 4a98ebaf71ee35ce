/*
 * Shows the JCheckBox objects held in a DefaultListModel and toggles them itself on mouse presses,
 * because the renderer only paints the stored boxes and they never get clicks of their own. The
 * press handler flips a box through setChecboxSelected, which repaints, and then passes the index
 * to every registered observer. Calls to setChecboxSelected from code notify nobody.
 */
package cz.renvelin.pixelman.shared.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

/**
 * List of check boxes; a click toggles the box under the mouse and notifies the observers with
 * its index.
 */
public class CheckBoxList extends JList<JCheckBox>
{
   private final DefaultListModel<JCheckBox> mModel = new DefaultListModel<JCheckBox>();
   private final Observable<Integer> mObservable = new Observable<Integer>();

   public CheckBoxList()
   {
      setModel(mModel);
      setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      // Returns the model's own box as it is, so its checked state is what shows; the list's
      // selection and focus flags are ignored.
      setCellRenderer((list, box, index, selected, focus) -> box);
      addMouseListener(new MouseAdapter()
      {
         @Override
         public void mousePressed( MouseEvent e )
         {
            int index = locationToIndex(e.getPoint());
            // locationToIndex gives the nearest row even for a point below the last one (and -1 on
            // an empty list), so the bounds check keeps clicks in empty space from toggling the
            // last box.
            if( index < 0 || !getCellBounds(index, index).contains(e.getPoint()) )
               return;
            setChecboxSelected(index, !isCheckBoxSelected(index));
            mObservable.notifyObservers(index);
         }
      });
   }

   public CheckBoxList( String[] labels )
   {
      this();
      addCheckBoxes(labels);
   }

   public void addCheckbox( String label )
   {
      mModel.addElement(new JCheckBox(label));
   }

   public void addCheckBoxes( String[] labels )
   {
      for( String label : labels )
         addCheckbox(label);
   }

   public void removeAllCheckBoxes()
   {
      mModel.clear();
   }

   public int getCheckboxesCount()
   {
      return mModel.getSize();
   }

   public boolean isCheckBoxSelected( int index )
   {
      return mModel.get(index).isSelected();
   }

   public void setChecboxSelected( int index, boolean selected )
   {
      mModel.get(index).setSelected(selected);
      // Changing the box fires no list model event, so the list must be repainted to show the new
      // state.
      repaint();
   }

   /**
    * Observer gets the index of the check box the user toggled.
    */
   public void registerObserver( Observer<Integer> observer )
   {
      mObservable.addObserver(observer);
   }
}
