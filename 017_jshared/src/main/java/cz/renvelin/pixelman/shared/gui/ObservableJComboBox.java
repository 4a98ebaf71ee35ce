package cz.renvelin.pixelman.shared.gui;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * Combo box that notifies its observers with the selected index whenever the selection is made
 * (as JComboBox fires its action, also on setSelectedIndex: pause the observable around such
 * changes).
 */
public class ObservableJComboBox extends JComboBox<Object>
{
   private final Observable<Integer> mObservable = new Observable<Integer>();

   public ObservableJComboBox()
   {
      init();
   }

   public ObservableJComboBox( ComboBoxModel<Object> model )
   {
      super(model);
      init();
   }

   public ObservableJComboBox( Object[] items )
   {
      super(items);
      init();
   }

   /**
    * Shared by every constructor, so each instance notifies the same way whatever model it starts
    * with.
    */
   private void init()
   {
      // Observers can get -1, the index reported when nothing is selected.
      addActionListener(e -> mObservable.notifyObservers(getSelectedIndex()));
   }

   public Observable<Integer> getObservable()
   {
      return mObservable;
   }

   public void addObserver( Observer<Integer> observer )
   {
      mObservable.addObserver(observer);
   }
}
