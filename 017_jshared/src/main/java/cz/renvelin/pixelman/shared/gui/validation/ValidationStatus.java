package cz.renvelin.pixelman.shared.gui.validation;

/** Classes implementing this interface are informed about new validation status
 * by the associated InputVerifier
 */
public interface ValidationStatus
{
	/**
	 * Called by AbstractInputValidator after each successful verify.
	 */
	public void validatePassed();
	/**
	 * Called before the failure popup is shown.
	 */
	public void validateFailed();
}
