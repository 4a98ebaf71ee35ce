package cz.renvelin.pixelman.shared.gui;

import javax.swing.JButton;

/**
 * Button that notifies its observers (without a value) when it is pressed.
 */
public class ObservableJButton extends JButton
{
   private final Observable<Object> mObservable = new Observable<Object>();

   public ObservableJButton( String text )
   {
      super(text);
      // Every action notifies with a null value, including keyboard presses and doClick.
      addActionListener(e -> mObservable.notifyObservers());
   }

   public void addObserver( Observer<Object> observer )
   {
      mObservable.addObserver(observer);
   }
}
