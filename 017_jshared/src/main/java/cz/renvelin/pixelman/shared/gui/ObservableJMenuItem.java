package cz.renvelin.pixelman.shared.gui;

import javax.swing.JMenuItem;

/**
 * Menu item that notifies its observers (without a value) when it is chosen. The owner may also
 * notify a value of type T through getObservable(), e.g. a file name picked after the click.
 */
public class ObservableJMenuItem<T> extends JMenuItem
{
   private final Observable<T> mObservable = new Observable<T>();

   public ObservableJMenuItem( String text )
   {
      super(text);
      // Notifies without a value, so observers get null as arg; a T value comes only from the
      // owner.
      addActionListener(e -> mObservable.notifyObservers());
   }

   public Observable<T> getObservable()
   {
      return mObservable;
   }

   public void addObserver( Observer<T> observer )
   {
      mObservable.addObserver(observer);
   }
}
