/*
 * Provides a component that only records, once, that it has switched to runtime mode. Unlike the
 * other components it does not check the enclosing touch screen first.
 */
package eu.prideno.raspui.components;

import javax.swing.JComponent;

/**
 * Base static component.
 */
public class RaspuiBaseStaticComponent extends JComponent implements IRaspuiDesigntimeComponent {

	/**
	 * Flag indicating, if the component is already in runtime use mode.
	 */
	boolean runtimeUse = false;

	/**
	 * Adjusts the compoment for runtime.
	 */
	@Override
	public void useInRuntime() {

		if (runtimeUse) {
			return;
		}
		// Set only once; later calls return early.
		runtimeUse = true;
	}

}
