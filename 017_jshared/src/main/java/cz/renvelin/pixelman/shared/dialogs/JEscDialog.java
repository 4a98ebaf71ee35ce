/*
 * Binds Escape in each constructor so that it closes the dialog by the same path as the title
 * bar's close button.
 */
package cz.renvelin.pixelman.shared.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

/**
 * Dialog that Escape closes as the window's close button does (its close operation and window
 * listeners apply).
 */
public class JEscDialog extends JDialog
{
   public JEscDialog()
   {
      bindEscape();
   }

   public JEscDialog( JFrame owner )
   {
      super(owner);
      bindEscape();
   }

   public JEscDialog( JFrame owner, String title )
   {
      super(owner, title);
      bindEscape();
   }

   private void bindEscape()
   {
      // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever component inside the dialog has the
      // focus.
      getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
         .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "closeDialog");
      getRootPane().getActionMap().put("closeDialog", new AbstractAction()
      {
         public void actionPerformed( ActionEvent e )
         {
            // Posting WINDOW_CLOSING instead of hiding or disposing directly lets the default
            // close operation and any window listeners decide what happens.
            dispatchEvent(new WindowEvent(JEscDialog.this, WindowEvent.WINDOW_CLOSING));
         }
      });
   }
}
