package cz.renvelin.pixelman.shared.gui.validation;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;

/**
 * Validates the input text field whether the entered numbers is inside the given range.
 */
public class DecimalRangeValidator extends AbstractInputValidator
{
	private double mFrom;
	private double mTo;

	/**
	 * Validates the input text field whether the entered numbers is inside the given range.
	 * @param parent 	  JDialog, which owns the popup
	 * @param component	  JComponent, which is to verify
	 * @param from	      Begin of legal range
	 * @param to 	      End of legal range
	 */
	public DecimalRangeValidator(JDialog parent, JComponent component, double from, double to)
	{
		// The range is set after super returns; no verification can run before the constructor
		// finishes.
		super(parent, component, getInvalidNumberMessage());
		mFrom = from;
		mTo = to;
	}

	/**
	 * Validates the input text field whether the entered numbers is inside the given range.
	 * @param parent 	  JDialog, which owns the popup
	 * @param component	  JComponent, which is to verify
	 * @param from	      Begin of legal range
	 * @param to 	      End of legal range
	 * @param errorImagePath relative path to error image to be shown in case of error
	 */
	public DecimalRangeValidator(JDialog parent, JComponent component, double from, double to, String errorImagePath)
	{
		super(parent, component, getInvalidNumberMessage(), errorImagePath);
		mFrom = from;
		mTo = to;
	}

	/**
	 * Validates the input text field whether the entered numbers is inside the given range.
	 * @param parent 	  JFrame, which owns the popup
	 * @param component	  JComponent, which is to verify
	 * @param from	      Begin of legal range
	 * @param to 	      End of legal range
	 */
	public DecimalRangeValidator(JFrame parent, JComponent component, double from, double to)
	{
		super(parent, component, getInvalidNumberMessage());
		mFrom = from;
		mTo = to;
	}

	/**
	 * Validates the input text field whether the entered numbers is inside the given range.
	 * @param parent 	  JFrame, which owns the popup
	 * @param component	  JComponent, which is to verify
	 * @param from	      Begin of legal range
	 * @param to 	      End of legal range
	 * @param errorImagePath relative path to error image to be shown in case of error
	 */
	public DecimalRangeValidator(JFrame parent, JComponent component, double from, double to, String errorImagePath)
	{
		super(parent, component, getInvalidNumberMessage(), errorImagePath);
		mFrom = from;
		mTo = to;
	}

	/**
	 * Checks wether the input text field contains a number in the specified range.
	 *
	 * @param c 	 javax.swing.JComponent containing the input to verify
	 * @return true, if validation successful
	 */
	@Override
	protected boolean validationCriteria(JComponent c)
	{
		if (c instanceof JTextField)
		{
			try
			{
				ExponentialFormat frmt= new ExponentialFormat();
				// Upper-casing lets "1e-3" and "1E-3" parse alike. Parsing stops at the first
				// unusable character, so "12abc" counts as 12.
				double value = frmt.parse(((JTextField) c).getText().toUpperCase()).doubleValue();
				// Both bounds are inclusive: with 0 to 10, 10 passes and 10.0001 fails.
				if (value < mFrom || value > mTo)
				{
					// The bounds are shown in the same exponential format, so 0.000001 appears as
					// "1e-6".
					mMessageLabel.setText(getOutOfRangeMessage(frmt.format(mFrom), frmt.format(mTo)));

					return false;
				}
				return true;
			}
			catch (Exception ex)
			{
				mMessageLabel.setText(getInvalidNumberMessage());
				return false;
			}
		}
		// Components other than JTextField always fail.
		return false;
	}

	/**
	 * Sets a new legal range for input validation
	 *
	 * @param from	  Begin of range
	 * @param to 	  End of of range
	 */
	public void setFromTo(double from, double to)
	{
		mFrom = from;
		mTo = to;
	}
}
