package cz.renvelin.pixelman.shared.gui.validation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * A range validator refuses values out of its inclusive range; it loads with no language set.
 */
public class DecimalRangeValidatorTest
{
   @Test
   public void refusesValueOutOfRange()
   {
      JTextField field = new JTextField();
      // The range is 0 to 10, both ends included.
      DecimalRangeValidator validator = new DecimalRangeValidator((JFrame)null, field, 0, 10);
      // "1e1" is 10, the upper end, and is accepted.
      field.setText("1e1");
      assertTrue(validator.verify(field));
      field.setText("10.5");
      assertFalse(validator.verify(field));
      field.setText("-1");
      assertFalse(validator.verify(field));
   }
}
