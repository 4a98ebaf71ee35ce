/*
 * Wraps a SpinnerNumberModel whose change listener sends each new value as an Integer to the
 * observers unless mSetting is raised. setIntValue raises mSetting around its own setValue, which
 * works because the listener runs synchronously inside that call.
 */
package cz.renvelin.pixelman.shared.gui;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Integer spinner that notifies its observers with the new value when the user changes it;
 * setIntValue notifies nobody.
 */
public class ObservableJIntSpinner extends JSpinner
{
   private final Observable<Integer> mObservable = new Observable<Integer>();
   private boolean mSetting = false;

   public ObservableJIntSpinner( int value, int min, int max, int step )
   {
      super(new SpinnerNumberModel(value, min, max, step));
      addChangeListener(e -> {
         if( !mSetting )
            mObservable.notifyObservers(getIntValue());
      });
   }

   public int getIntValue()
   {
      return ((Number)getValue()).intValue();
   }

   public void setIntValue( int value )
   {
      mSetting = true;
      try
      {
         setValue(value);
      }
      finally
      {
         // Cleared in finally so that an exception from setValue cannot leave later user changes
         // unreported.
         mSetting = false;
      }
   }

   public void addObserver( Observer<Integer> observer )
   {
      mObservable.addObserver(observer);
   }
}
