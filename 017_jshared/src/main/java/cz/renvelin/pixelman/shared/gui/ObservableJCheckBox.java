package cz.renvelin.pixelman.shared.gui;

import javax.swing.JCheckBox;

/**
 * Check box that notifies its observers with its new state when the user toggles it.
 */
public class ObservableJCheckBox extends JCheckBox
{
   private final Observable<Boolean> mObservable = new Observable<Boolean>();

   public ObservableJCheckBox( String text )
   {
      super(text);
      // Only clicks and doClick fire the action event, so setSelected changes notify nobody.
      addActionListener(e -> mObservable.notifyObservers(isSelected()));
   }

   public Observable<Boolean> getObservable()
   {
      return mObservable;
   }

   public void addObserver( Observer<Boolean> observer )
   {
      mObservable.addObserver(observer);
   }
}
