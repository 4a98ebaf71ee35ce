/*
 * A formatted text field for a double within a range. It formats and parses text with
 * ExponentialFormat, and a DecimalRangeValidator acts as its input verifier. EditFocusListener
 * records the text on focus gain. On focus loss, or on an Enter key release that passes the
 * verifier, it commits the edit and notifies the observers with the parsed value, but only when
 * the text differs from the recorded one, ignoring case. With validate-on-keypress enabled, any
 * key release that passes the verifier does the same. Notifications can be paused through the
 * observable.
 */
package cz.renvelin.pixelman.shared.gui;

import cz.renvelin.pixelman.shared.gui.Observable;
import cz.renvelin.pixelman.shared.gui.Observer;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import cz.renvelin.pixelman.shared.gui.validation.DecimalRangeValidator;
import cz.renvelin.pixelman.shared.gui.validation.ExponentialFormat;

public class JDoubleTextField extends JFormattedTextField
{
	private Observable<Double> mObservable = new Observable<Double>();
	private ExponentialFormat mExpFormat = new ExponentialFormat();
	
	private double mMinValue;
	private double mMaxValue;
	private boolean mValidateOnKeypress = false;
	
	private DecimalRangeValidator mValidator;
	
	public JDoubleTextField(double value, JFrame parentFrame, double minValue, double maxValue)
	{
		super(value);
		mMinValue = minValue;
		mMaxValue = maxValue;
		mValidator = new DecimalRangeValidator(parentFrame, this, minValue, maxValue);
		setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(mExpFormat)));
		setInputVerifier(mValidator);
		EditFocusListener listener = new EditFocusListener(this); 
		addFocusListener(listener);
		addKeyListener(listener);
	}

	public void addObserver(Observer<Double> o)
	{
		mObservable.addObserver(o);
	}
	public void pauseObservableNotifications(boolean pause)
	{
		mObservable.pauseNotifications(pause);
	}
	
	public double getDoubleValue()
	{
		// The text is upper-cased and parsed from position 0, the same normalisation used when
		// comparing old and new text.
		return mExpFormat.parse(getText().toUpperCase(), 0).doubleValue();
	}
	public void setDoubleValue(double value)
	{
		setText(mExpFormat.format(value));
	}
	public void setRange(double min, double max)
	{
		mMinValue = min;
		mMaxValue = max;
		// The cached bounds and the validator's bounds are updated together, so getMinRange and
		// getMaxRange match what is enforced.
		mValidator.setFromTo(min, max);
	}
	public double getMinRange()
	{
		return mMinValue;
	}
	public double getMaxRange()
	{
		return mMaxValue;
	}
	
	public void setValidateOnKeyPress(boolean enabled)
	{
		mValidateOnKeypress = enabled;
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
				// commitEdit throws on text the formatter cannot parse. The exception is swallowed
				// below, so observers hear nothing.
				if(mField instanceof JFormattedTextField) ((JFormattedTextField)mField).commitEdit();
				if(!mOld.equals(mField.getText().toUpperCase()))
				{ 					
					mObservable.notifyObservers(getDoubleValue());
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
	    	// Enter runs the focus-loss path only when the verifier accepts the text.
	    	if(e.getKeyCode()==KeyEvent.VK_ENTER && mField.getInputVerifier().verify(mField))
	    	{
	    		focusLost(null);
	    	}
	    	
			// With keypress validation on, every accepted key release notifies observers, so they
			// see values while the user is still typing.
			if(mValidateOnKeypress && mField.getInputVerifier().verify(mField))
	    	{
	    		focusLost(null);
	    	}
		}

	}
	
}
