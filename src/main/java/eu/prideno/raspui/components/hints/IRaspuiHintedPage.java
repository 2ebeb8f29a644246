package eu.prideno.raspui.components.hints;

/**
 * This enables that RasPUI handles the so-called hint for new users. 
 * This interface acts as a page extension for the RaspuiPage
 */
public interface IRaspuiHintedPage {
	/**
	 * Set up the initial hint direction and put the hint frame onto the first item.
	 * @return The item where the hint frame should be set.
	 */
	public IRaspuiHintedComponent setUpInitialHint();
	/**
	 * What is the next hint-enabled component? Null, if no more have been found
	 * @return The next hinted component or null
	 */
	public IRaspuiHintedComponent getNextHintedComponent();
}
