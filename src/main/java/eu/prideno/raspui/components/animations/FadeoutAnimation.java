/*
 * Page transition whose start, layout and frame hooks do nothing; TouchScreen completes it after
 * its timer ticks.
 */
package eu.prideno.raspui.components.animations;

import eu.prideno.raspui.components.Animation;
import eu.prideno.raspui.components.RaspuiPage;

public class FadeoutAnimation extends Animation {

	@Override
	protected void start(RaspuiPage lastPage, RaspuiPage selectedPage) {
	}
	@Override
	protected void layout() {
		
	}
	@Override
	protected void frame() {
	}
	

}
