/*
 * Checks that a dialog's text component holds no more than a set number of characters, passing
 * AbstractInputValidator the dialog, the component and an error message naming the limit.
 */
package cz.renvelin.pixelman.shared.gui.validation;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.text.JTextComponent;

/**
 * Accepts a text component whose text is at most maxLength characters long.
 */
public class TextLenValidator extends AbstractInputValidator
{
   private final int mMaxLength;

   public TextLenValidator( JDialog parent, JComponent component, int maxLength )
   {
      super(parent, component, "The text can be at most " + maxLength + " characters long.");
      mMaxLength = maxLength;
   }

   @Override
   protected boolean validationCriteria( JComponent c )
   {
      // Any component that isn't a JTextComponent fails; with a limit of 10, a 10-character text
      // passes and an 11-character one fails.
      return c instanceof JTextComponent && ((JTextComponent)c).getText().length() <= mMaxLength;
   }
}
