package eu.prideno.raspui.components;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Timer;

/**
 * This is a timer to be used to make animations fluent.
 *
 */
public class UIAnimationTimer implements ActionListener {
	/**
	 * There is a single shared instance, and all static methods act on it.
	 */
	private static final UIAnimationTimer ANIMATION_TIMER = new UIAnimationTimer();
	private Timer timer;
	
	/**
	 * Each call creates a new Swing Timer, and a previous timer is not stopped. The interval comes
	 * from the graphics theme.
	 */
	public static void start() {
		int interval = GraphicsTheme.getGraphicsThemeIntf().getTimerInterval();
		ANIMATION_TIMER.timer = new Timer(interval, ANIMATION_TIMER);
		ANIMATION_TIMER.timer.start();
	}
	
	ArrayList<RedrawTimerListener> timerListeners = new ArrayList<>();
	
	/**
	 * Add a component that want to trigger a redraw when the timer ticks
	 * @param redrawTimerListener The listener that should be notified upon each redraw
	 */
	public static void add(RedrawTimerListener redrawTimerListener) {
		// Duplicates are ignored, so each listener is notified at most once per tick.
		if (ANIMATION_TIMER.timerListeners.contains(redrawTimerListener))
			return;
		ANIMATION_TIMER.timerListeners.add(redrawTimerListener);
	}
	
	/**
	 * Remove a component that want to trigger a redraw when the timer ticks
	 * @param redrawTimerListener The listener that should be removed
	 */
	public static void remove(RedrawTimerListener redrawTimerListener) {
		// Removal is deferred to the event queue, so a listener can remove itself from inside
		// actionPerformed without modifying the list during iteration.
		EventQueue.invokeLater(() -> {
			ANIMATION_TIMER.timerListeners.remove(redrawTimerListener);
		});
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The Swing Timer fires on the event thread, so this loop never runs concurrently with the
		// deferred removals.
		for (RedrawTimerListener rtl : timerListeners) {
			if (rtl.isDrawable())
				rtl.redrawOnTimer();
		}
	}
}
