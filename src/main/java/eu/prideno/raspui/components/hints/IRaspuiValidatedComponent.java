package eu.prideno.raspui.components.hints;

/**
 * HintDispatch calls getValue and then length() on the result, so a null value throws
 * NullPointerException.
 */
public interface IRaspuiValidatedComponent {
	/**
	 * Get the requirements for this control as a matter of guidance for validation.
	 * Note that it is perfectly valid to leave this empty
	 * @return The text to be shown to the user describing the restrictions for this control
	 */
	public String getValidationRequirements();
	/**
	 * Get the current value to be validated. Must not return null
	 * @return The current value
	 */
	public String getValue();
	
}
