package cz.renvelin.pixelman.shared.gui.validation;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Provides popup validation support, in case an invalid input is
 * given.
 * <br><br>
 * When a new InputValidator is needed it is necessary to extend this class
 * and implement the <code>validationCriteria(JComponent c)</code> method
 * with the actual validation code.
 * <br><br>
 * In addition it is needed to set the appropriate message in the constructor
 * via a call to super (...) as well as the popup's owner as parent
 * parameter.
 * <br><br>
 *
 * Example for a decimal number validation input validator:
 *
 * <pre>
 * public class DecimalInputValidator extends AbstractInputValidator
 * {
 * 	public DecimalInputValidator(javax.swing.JFrame parent, javax.swing.JComponent component)
 * 	{
 *      super(parent, component, "Please enter a valid number to calculate!");
 * 	}
 *
 *	public DecimalInputValidator(javax.swing.JFrame parent, javax.swing.JComponent component, String errorImagePath)
 * 	{
 *      super(parent, component, "Please enter a valid number to calculate!", errorImagePath);
 * 	}
 *
 * 	protected boolean validationCriteria(JComponent c)
 * 	{
 *      if (c instanceof JTextField)
 *          {
 *              try { Double.parseDouble(((JTextField)c).getText()); return true;}
 *              catch (NumberFormatException ex) {return false;}
 *          }
 *      return false;
 * 	}
 * }
 * </pre>
 * <br><br>
 */
public abstract class AbstractInputValidator extends InputVerifier implements KeyListener
{
	/**
	 * Pale yellow background of the popup; every instance starts with this color, which
	 * initComponents applies to the content pane.
	 */
	public final static Color BACKGROUND_COLOR = new Color(243, 255, 159);
	/**
	 * Name of the resource bundle the validators' messages come from (a plugin's language
	 * bundle); null gives the plain messages. Read when a message is shown.
	 */
	public static String language = null;
	private JDialog mPopup;
	private Object mParent;
	protected JLabel mMessageLabel;
	private JLabel mImage = null;
	private Point mPoint;
	private Dimension mDim;
	private Color mColor = BACKGROUND_COLOR;

	/**
	 * Creates an instance of the validator.
	 *
	 * @param c 		   JComponent to validate, the validator is added to it as KeyListener
	 * @param message      message, which is shown in case the verification of the input fails
	 * @param errorImagePath path to image, which is shown in case of error
	 */
	private AbstractInputValidator(JComponent c, String message, String errorImagePath)
	{
		// The validator listens for keys on the validated component so that any key press hides
		// the error popup again.
		c.addKeyListener(this);
		// A trailing space is appended so the message does not touch the edge of the popup;
		// setMessage does not add it.
		mMessageLabel = new JLabel(message + " ");
		// A missing or null image path is tolerated: the popup then shows only the message label.
		if (errorImagePath != null && new File(errorImagePath).exists())
		{
			mImage = new JLabel(new ImageIcon(errorImagePath));
		}
	}

	/**
	 * Creates an instance of the validator.
	 *
	 * @param c 		   JComponent to validate, the validator is added to it as KeyListener
	 * @param message      message, which is shown in case the verification of the input fails
	 */
	private AbstractInputValidator(JComponent c, String message)
	{
		this(c, message, null);
	}

	/**
	 * Creates an instance of the validator.
	 *
	 * @param parent	   JDialog, which owns the popup and is informed if it implements ValidationStatus
	 * @param c 		   JComponent to validate, the validator is added to it as KeyListener
	 * @param message      message, which is shown in case the verification of the input fails
	 */
	public AbstractInputValidator(JDialog parent, JComponent c, String message)
	{
		this(c, message);
		mParent = parent;
		// The popup is owned by the parent window, so it stays above it and is hidden together
		// with it.
		mPopup = new JDialog(parent);
		// Must run after the private constructor, because initComponents adds mImage and
		// mMessageLabel, which are created there.
		initComponents();
	}

	/**
	 * Creates an instance of the validator.
	 *
	 * @param parent	   JDialog, which owns the popup and is informed if it implements ValidationStatus
	 * @param c 		   JComponent to validate, the validator is added to it as KeyListener
	 * @param message      message, which is shown in case the verification of the input fails
	 * @param errorImagePath path to image, which is shown in case of error
	 */
	public AbstractInputValidator(JDialog parent, JComponent c, String message, String errorImagePath)
	{
		this(c, message, errorImagePath);
		mParent = parent;
		mPopup = new JDialog(parent);
		initComponents();
	}

	/**
	 * Creates an instance of the validator.
	 *
	 * @param parent	   JFrame, which owns the popup and is informed if it implements ValidationStatus
	 * @param c 		   JComponent to validate, the validator is added to it as KeyListener
	 * @param message      message, which is shown in case the verification of the input fails
	 */
	public AbstractInputValidator(JFrame parent, JComponent c, String message)
	{
		this(c, message);
		mParent = parent;
		mPopup = new JDialog(parent);
		initComponents();
	}

	/**
	 * Creates an instance of the validator.
	 *
	 * @param parent	   JFrame, which owns the popup and is informed if it implements ValidationStatus
	 * @param c 		   JComponent to validate, the validator is added to it as KeyListener
	 * @param message      message, which is shown in case the verification of the input fails
	 * @param errorImagePath path to image, which is shown in case of error
	 */
	public AbstractInputValidator(JFrame parent, JComponent c, String message, String errorImagePath)
	{
		this(c, message, errorImagePath);
		mParent = parent;
		mPopup = new JDialog(parent);
		initComponents();
	}

	/**
	 * This abstract method has to be implemented in subclasses for the actual validation code.
	 *
	 * @param c javax.swing.JComponent containing the input to verify
	 *
	 * @return Actual verification result
	 */
	abstract protected boolean validationCriteria(JComponent c);

	/**
	 * Verifies the actual input and shows a corresponding popup message.
	 * If the parent passed to the constructor implements the ValidationStatus
	 * interface, the function too informs it about the validation status.
	 *
	 * @param c javax.swing.JComponent containing the input to verify
	 *
	 * @return true, if component validated
	 */
	@Override
	public boolean verify(JComponent c)
	{
		// Subclasses may change the message label inside validationCriteria, so the label text is
		// final before the popup is packed.
		if (!validationCriteria(c)) //validation failed
		{
			if (mParent instanceof ValidationStatus)
				((ValidationStatus)mParent).validateFailed();
			// The field is tinted pink while invalid and reset to white once it passes.
			c.setBackground(Color.PINK);

			// With a zero size, setLocationRelativeTo puts the popup's corner at the component's
			// center, giving a fixed anchor for the offset below.
			mPopup.setSize(0, 0);
			mPopup.setLocationRelativeTo(c);

			mPoint = mPopup.getLocation();
			mDim = c.getSize();
			// Shifts left by half the component width and down by half its height, so the popup's
			// top left lands at the component's lower left. Example: a 200x20 field centered at
			// (300,100) puts the popup at (200,110).
			mPopup.setLocation(mPoint.x - (int) mDim.getWidth() / 2, mPoint.y + (int) mDim.getHeight() / 2);
			// Packing happens after positioning, so the popup grows right and down from that
			// corner to fit its content.
			mPopup.pack();
			mPopup.setVisible(true);

			// Returning false makes Swing keep the focus on the component until the input passes.
			return false;
		}
		else
		{
			mPopup.setVisible(false);
			c.setBackground(Color.WHITE);
			if (mParent instanceof ValidationStatus)
				((ValidationStatus)mParent).validatePassed();
			return true;
		}
	}

	/**
	 * Returns the message of key from the bundle named by language, or plain when no language
	 * is set.
	 */
	public static String getMessage(String key, String plain)
	{
		return language == null ? plain : ResourceBundle.getBundle(language).getString(key);
	}

	/**
	 * The message for a text that is no number, in the language set now.
	 */
	public static String getInvalidNumberMessage()
	{
		return getMessage("MSG_INVALID_NUMBER", "Invalid number.");
	}

	/**
	 * The message for a number outside from .. to (both formatted already), in the language set
	 * now.
	 */
	public static String getOutOfRangeMessage(Object from, Object to)
	{
		return getMessage("MSG_RANGE", "Enter a number from ") + from + " " + getMessage("MSG_RANGE_CONJUNCTION", "to") + " " + to + ".";
	}

	/**
	 * Sets the message to be shown in case of invalid input
	 *
	 * @param message message to set
	 */
	protected void setMessage(String message)
	{
		mMessageLabel.setText(message);
	}

	/**
	 * Reacts on key pressed events and closes the invalid popup dialog
	 *
	 * @param e event containing information about the event
	 */
	@Override
	public void keyPressed(KeyEvent e)
	{
		// Any key press hides the popup; it reappears only on the next failed verification.
		mPopup.setVisible(false);
	}

	/**
	 * Check for typed key: Currently does nothing
	 *
	 * @param e event containing information about the event
	 */
	@Override
	public void keyTyped(KeyEvent e)
	{
	}

	/**
	 * Check for released key: Currently does nothing
	 *
	 * @param e event containing information about the event
	 */
	@Override
	public void keyReleased(KeyEvent e)
	{
	}

	/**
	 * Sets up all needed components
	 */
	private void initComponents()
	{
		mPopup.getContentPane().setLayout(new FlowLayout());
		mPopup.setUndecorated(true);
		mPopup.getContentPane().setBackground(mColor);
		if (mImage != null)
		{
			mPopup.getContentPane().add(mImage);
		}
		mPopup.getContentPane().add(mMessageLabel);
		// A non-focusable popup never takes focus from the component being edited, so showing it
		// does not trigger another verification.
		mPopup.setFocusableWindowState(false);
	}
}
