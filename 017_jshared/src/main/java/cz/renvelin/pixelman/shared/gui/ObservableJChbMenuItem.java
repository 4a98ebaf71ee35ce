package cz.renvelin.pixelman.shared.gui;

import javax.swing.JCheckBoxMenuItem;

/**
 * Check box menu item that notifies its observers with its new state when the user toggles it.
 */
public class ObservableJChbMenuItem extends JCheckBoxMenuItem
{
   private final Observable<Boolean> mObservable = new Observable<Boolean>();

   public ObservableJChbMenuItem( String text )
   {
      super(text);
      // The action fires after the toggle, so isSelected is already the new state. setSelected
      // from code fires no action and notifies nobody.
      addActionListener(e -> mObservable.notifyObservers(isSelected()));
   }

   /**
    * The observable is exposed so callers can pause it or notify through it.
    */
   public Observable<Boolean> getObservable()
   {
      return mObservable;
   }

   public void addObserver( Observer<Boolean> observer )
   {
      mObservable.addObserver(observer);
   }
}
