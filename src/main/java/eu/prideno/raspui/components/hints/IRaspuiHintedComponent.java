package eu.prideno.raspui.components.hints;

/**
 * This is an interface to be implemented for components that will hint
 * their nature to the user
 */
public interface IRaspuiHintedComponent {
	/**
	 * Get the general text for this component to hint the user.
	 * The validation requirements can be added after the general information to give a 
	 * more detailed description text for the user 
	 * @return General hint text
	 */
	public String getHintGeneral();
	/**
	 * Get the hint direction of the component concerned
	 * @return Placement of the hint box
	 */
	public HintDirection getHintDirection();
}
