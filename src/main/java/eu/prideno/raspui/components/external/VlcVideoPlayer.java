/*
 * Movie player that records runtime use on its first useInRuntime call; later calls return early
 * and change nothing.
 */
package eu.prideno.raspui.components.external;

import eu.prideno.raspui.components.IRaspuiDesigntimeComponent;
import eu.prideno.temp.movie.Movie;

public class VlcVideoPlayer extends Movie implements IRaspuiDesigntimeComponent {
	boolean runtimeUse = false;
	@Override
	public void useInRuntime() {
		if (runtimeUse)
			return;
		runtimeUse = true;
	}
}
