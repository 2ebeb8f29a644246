package eu.prideno.raspui.components.hints;

/**
 * This is the main direction of a hint for the user
 */
public enum HintDirection {
	/**
	 * The direction names where the hint box sits relative to its component, not which way the
	 * arrow points.
	 */
	Left,
	Top,
	Right,
	Bottom,
	Hook
}
