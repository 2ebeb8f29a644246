package eu.prideno.raspui.components.hints;

public abstract class Validator {
	/**
	 * The default validator is held statically, and the last call to setDefault wins.
	 */
	static Validator defaultValidator = null;
	/**
	 * Gets the default validator
	 * @return The default validator, or null if none was set
	 */
	public static Validator getDefaultValidator() {
		return defaultValidator;
	}
	
	/**
	 * Sets this validator as the default one
	 */
	public void setDefault() {
		// Replaces any previous default for every HintDispatch.
		defaultValidator = this;
	}
	
	/**
	 * This will check whether the value for the given field is valid and
	 * provide an error message related to this control when it fails
	 * @param rv Validated control
	 * @return Validation error. If it is null, then there is no 
	 * validation error for this component
	 */
	public abstract ValidationError validateComponent(IRaspuiValidatedComponent rv);
	/**
	 * Validate a page. One or more incorrect fields can be placed here.
	 * This is only needed when you need to validate information that will not grey out next/ok buttons
	 * @return List of validation issues with one or more errors
	 */
	public Iterable<ValidationError> validatePage(IRaspuiHintedPage page) {
		// The base class returns null, so callers must handle null as well as an empty result.
		return null;
	}
	
}
