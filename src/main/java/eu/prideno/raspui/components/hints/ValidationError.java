package eu.prideno.raspui.components.hints;

public class ValidationError {
	/**
	 * HintDispatch reads message directly as the text of the hint.
	 */
	String message;

	/**
	 * This will create an error for validation
	 * @param message Message to present to the user
	 */
	public ValidationError(String message) {
		this.message = message;
	}

}
