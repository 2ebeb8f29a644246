package eu.prideno.raspui.components;

/**
 * abstract RedrawTimerListener for periodic redrawing.
 * 
 * If you want your class to be refreshed periodically, you need to implement
 * RedrawTimerListener interface.
 *
 */
public interface RedrawTimerListener {

	/**
	 * Update called periodically.
	 * 
	 * Implement this method and update your display or any parts of it in order
	 * to have it automatically updated.
	 */
	void redrawOnTimer();
	
	/**
	 * Checks if draw is enabled.
	 * 
	 * @return true if it is cool to draw
	 */
	boolean isDrawable();
	
}
