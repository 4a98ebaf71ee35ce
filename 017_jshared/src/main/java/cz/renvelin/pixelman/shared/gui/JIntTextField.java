/*
 * An integer text field within a range. It formats with DecimalFormat "#0", and its nested
 * IntRangeValidator is the input verifier and the only place the bounds are stored.
 * EditFocusListener records the text on focus gain. On focus loss, or on an Enter key release the
 * verifier accepts, it commits the edit and notifies observers with the parsed int, but only if
 * the text changed, ignoring case. For example, with a range of 0 to 10, "12" is rejected with the
 * out-of-range message, while "abc" gets the invalid-number message.
 */
package cz.renvelin.pixelman.shared.gui;

import cz.renvelin.pixelman.shared.gui.Observable;
import cz.renvelin.pixelman.shared.gui.Observer;
import cz.renvelin.pixelman.shared.gui.validation.AbstractInputValidator;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DecimalFormat;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class JIntTextField extends JFormattedTextField
{
    private Observable<Integer> mObservable = new Observable<Integer>();

    private IntRangeValidator mValidator;

    public JIntTextField(int value, JFrame parentFrame, int minValue, int maxValue)
    {
        super(value);

        setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0"))));
	mValidator = new IntRangeValidator(parentFrame, this, minValue, maxValue);
        setInputVerifier(mValidator);
	EditFocusListener listener = new EditFocusListener(this);
	addFocusListener(listener);
	addKeyListener(listener);
    }

    public void addObserver(Observer<Integer> o)
    {
	mObservable.addObserver(o);
    }
    public void pauseObservableNotifications(boolean pause)
    {
	mObservable.pauseNotifications(pause);
    }

    public int getIntValue()
    {
        // Integer.valueOf throws on empty or non-integer text. Inside focusLost that exception is
        // caught, so no notification is sent.
        return Integer.valueOf(getText());
    }
    public void setIntValue(int value)
    {
	setText(String.valueOf(value));
    }
    public void setRange(int min, int max)
    {
	// The bounds live only in the validator, and the getters below read them back from it.
	mValidator.setFromTo(min, max);
    }
    public int getMinRange()
    {
        return mValidator.getFrom();
    }
    public int getMaxRange()
    {
        return mValidator.getTo();
    }

    class EditFocusListener implements FocusListener, KeyListener
    {
	private String mOld = "";
	private JTextField mField;

	public EditFocusListener(JTextField field)
	{
	    mField = field;
	}
	public void focusGained(FocusEvent e)
	{
	    mOld = mField.getText().toUpperCase();
	}

	public void focusLost(FocusEvent e)
	{

	    try
	    {
		// If commitEdit fails on unparsable text, the exception skips the comparison and the
		// notification.
		if(mField instanceof JFormattedTextField) ((JFormattedTextField)mField).commitEdit();
		if(!mOld.equals(mField.getText().toUpperCase()))
		{
		    mObservable.notifyObservers(getIntValue());
		}
	    }
	    catch(Exception e1)
	    {
	    }
	}

	public void keyTyped(KeyEvent e)
	{
	}

	public void keyPressed(KeyEvent e)
	{
	}

	public void keyReleased(KeyEvent e)
	{
	    // Only Enter triggers an early commit here. Other keys wait for focus loss.
	    if(e.getKeyCode()==KeyEvent.VK_ENTER && mField.getInputVerifier().verify(mField))
	    {
		focusLost(null);
	    }
	}

    }

    /**
     * Checks that a text field holds an integer within the inclusive range from mFrom to mTo, and
     * shows the reason for any rejection in the message label.
     */
    public class IntRangeValidator extends AbstractInputValidator
    {
        private int mFrom;
        private int mTo;

        public IntRangeValidator(JDialog parent, JComponent component, int from, int to)
        {
            super(parent, component, getInvalidNumberMessage() );
            mFrom = from;
            mTo = to;
        }
        public IntRangeValidator(JFrame parent, JComponent component, int from, int to)
        {
            super(parent, component, getInvalidNumberMessage() );
            mFrom = from;
            mTo = to;
        }


        protected boolean validationCriteria(JComponent c)
        {
            if ( c instanceof JTextField )
            {
                try
                {
                    int value = Integer.valueOf(((JTextField)c).getText());
                    // Both bounds are inclusive: with a range of 0 to 10, both 0 and 10 pass and
                    // 11 fails.
                    if(value < mFrom || value > mTo)
                    {
                        mMessageLabel.setText(getOutOfRangeMessage(mFrom, mTo));
                        return false;
                    }
                    return true;
                }
                catch(Exception ex)
                {
                    // Text that does not parse as an int falls through to return false after
                    // showing the invalid-number message.
                    mMessageLabel.setText(getInvalidNumberMessage());
                }
            }
            // Components that are not text fields never validate.
            return false;
        }

        public void setFromTo(int from, int to)
        {
            mFrom = from;
            mTo = to;
        }

        public int getFrom()
        {
            return mFrom;
        }

        public int getTo()
        {
            return mTo;
        }

    }//IntRangeValidator
}
