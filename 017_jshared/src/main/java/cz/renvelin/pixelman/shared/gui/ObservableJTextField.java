package cz.renvelin.pixelman.shared.gui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

/**
 * Text field that notifies its observers with its text when the user confirms it with Enter or
 * leaves it after a change; setText notifies nobody.
 */
public class ObservableJTextField extends JTextField
{
   private final Observable<String> mObservable = new Observable<String>();
   /**
    * Text at the last notification or focus gain; leaving the field notifies only when the text
    * differs from it.
    */
   private String mOld = "";

   public ObservableJTextField( String text )
   {
      super(text);
      addActionListener(e -> notifyText());
      addFocusListener(new FocusAdapter()
      {
         @Override
         public void focusGained( FocusEvent e )
         {
            mOld = getText();
         }

         @Override
         public void focusLost( FocusEvent e )
         {
            if( !mOld.equals(getText()) )
               notifyText();
         }
      });
   }

   private void notifyText()
   {
      // Stored before notifying, so leaving the field right after Enter sends no second
      // notification.
      mOld = getText();
      mObservable.notifyObservers(mOld);
   }

   public Observable<String> getObservable()
   {
      return mObservable;
   }

   public void addObserver( Observer<String> observer )
   {
      mObservable.addObserver(observer);
   }
}
