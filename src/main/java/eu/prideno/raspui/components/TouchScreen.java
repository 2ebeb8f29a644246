package eu.prideno.raspui.components;

import eu.prideno.common.components.LayoutAdapter;
import eu.prideno.common.logging.Log;
import eu.prideno.raspui.components.hints.HintDispatch;
import eu.prideno.raspui.components.hints.IRaspuiHintedPage;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * This is the main component for displaying the info. All pages will be inside this component
 */
public class TouchScreen extends JComponent implements RedrawTimerListener {
	/**
	 * mx and my hold the last press position, which layoutContainer uses as the centre of the
	 * touch pointer.
	 */
	int mx,my;
	/**
	 * The touch pointer lives for timerOff ticks: redrawOnTimer counts timerFrame up to this value
	 * and then removes it.
	 */
	int timerOff = 10;
	int timerFrame = 0;
	String backgroundContext = "";
	private final boolean runtimeUse;
	
	static TouchScreen defaultTouchScreen;

	HintDispatch hintDispatch = new HintDispatch();
	public TouchScreen(boolean runtimeUse) {
		// The most recently constructed screen becomes the static default, replacing any earlier
		// one.
		defaultTouchScreen = this;
		addMouseMotionListener(mouseAdapter);
		addMouseListener(mouseAdapter);
		setLayout(layoutAdapter);
		touchPointer.setForeground(GraphicsTheme.getGraphicsThemeIntf().getTouchColor());
		hintDispatch.install(this);
		// runtimeUse is assigned last, so nothing earlier in the constructor sees its final value.
		this.runtimeUse = runtimeUse;
	}
	
	
	TouchPointer touchPointer = new TouchPointer();
	LayoutAdapter layoutAdapter = new LayoutAdapter() {
		@Override
		public void layoutContainer(Container parent) {
			
			if (animation != null)
				animation.layout();
			else {
				if (lastPage != null)
					lastPage.setBounds(0, 0, getWidth(), getHeight());
				
					
				if (selectedPage != null)
				selectedPage.setBounds(0, 0, getWidth(), getHeight());
			}
			
			
			// The pointer shrinks as timerFrame grows. With timerOff 10, frame 0 gives a 90 px
			// square, frame 8 gives 10 px and frame 9 gives 0.
			if (timerFrame <= timerOff && touchPointer.getParent() != null) {

				// Integer division already rounds t / 2 here, so Math.round receives a whole
				// number.
				int t = 10 * (timerOff - timerFrame - 1); 
				touchPointer.setBounds(
						Math.round(mx - t / 2),
						Math.round(my - t / 2),
						t,t);
			}
			
		}
	};
	
	/**
	 * Shows the touch pointer at the position where the screen was pressed
	 */
	MouseAdapter mouseAdapter = new MouseAdapter() {
		@Override
		public void mousePressed(MouseEvent e) {
			// Removing the pointer before adding it again keeps it from being added twice and
			// resets its z-order on every press.
			remove(touchPointer);
			// Index count - 1 puts the pointer just before the last child, not on top of every
			// child.
			add(touchPointer, getComponentCount() - 1);
			timerFrame = 0;
			mx = e.getX();
			my = e.getY();
			// UIAnimationTimer.add ignores duplicates, so repeated presses register the screen
			// only once.
			UIAnimationTimer.add(TouchScreen.this);
			validate();
		}
	};
	
	/**
	 * Set the context to be used to draw the background for this screen
	 * @param backgroundContext Tell which context to use
	 */
	public void setBackgroundContext(String backgroundContext) {
		this.backgroundContext = backgroundContext;
		repaint();
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D)g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		GraphicsTheme.getGraphicsThemeIntf().paintBackground(g2d, backgroundContext);
	}
	
	
	@Override
	public void redrawOnTimer() {

		// timerFrame is capped at timerOff, so the removal block below runs on every tick once the
		// pointer time is up.
		if (timerFrame < timerOff)
			timerFrame++;
		// A running page animation ends when the pointer time runs out, because it shares this
		// tick counter.
		if (timerFrame >= timerOff) {
			remove(touchPointer);
			// UIAnimationTimer defers the removal to the event queue, so more ticks can arrive
			// after this call.
			UIAnimationTimer.remove(this);
			if (animation != null)
				animationComplete();
		}
		// animationComplete clears animation, so frame() is skipped on the tick that completes it.
		if (animation != null)
			animation.frame(); 
		
		
		invalidate();
		validate();
	}
	
	@Override
	public boolean isDrawable() {
		// Hidden screens are skipped by the timer but stay registered.
		return isVisible();
	}


	ArrayList<RaspuiPage> pageHistoryStack = new ArrayList<>();
	RaspuiPage lastPage = null;
	RaspuiPage selectedPage = null;
	Animation animation = null;
	
	/**
	 * Clear the history of visited pages
	 */
	public void clearPageHistory() {
		pageHistoryStack.clear();
	}
	
	/**
	 * Go back to a previous page.
	 * @param steps Number of steps to go back in history. (0 = stay in the same page)
	 */
	public void goBack(int steps) {
		if (!canGoBack(steps))
			return;
		// lastIndex is taken before the pops. For example, with 5 entries and steps 2, entries 4
		// and 3 are popped and entry 2 is the target.
		int lastIndex = pageHistoryStack.size() - 1 - steps;
		for (int i = 0; i < steps ; i++)
			pageHistoryStack.remove(pageHistoryStack.size() - 1);
		// switchToPage pushes the target again, so the older copy at lastIndex is removed
		// afterwards to avoid duplicating it in the history.
		switchToPage(pageHistoryStack.get(lastIndex), Animation.getRollbackAnimation());
		pageHistoryStack.remove(lastIndex);
	}

	/**
	 * Check whether it is possible to go back 'steps' amount of steps
	 * @param steps Number of steps to go back
	 * @return True if it potential possible to go back, false otherwise.
	 */
	public boolean canGoBack(int steps) {
		// The current page is the last entry of the history
		return pageHistoryStack.size() - 1 - steps >= 0;
	}
	
	

	/**
	 * Check whether it is possible to go back one step
	 * @return True if it potential possible to go back, false otherwise.
	 */
	public boolean canGoBack() {
		// This is the same as canGoBack(1): at least two entries, the current page and one before
		// it.
		return pageHistoryStack.size() - 2 >= 0;
	}
	
	private List<PageListener> pageListeners = new ArrayList<>();
	/**
	 * Add a page listener.
	 * @param e Listener to add
	 * @return True if the listener was added.
	 */
	public boolean addPageListener(PageListener e) {
		return pageListeners.add(e);
	}
	/**
	 * Remove a page listener. If the listener was found and removed, then true
	 * is returned. False is returned if the object did not exist in the list
	 * before.
	 * @param e Listener to remove
	 * @return True if the listener was found and removed, false in the other case.
	 */
	public boolean removePageListener(PageListener e) {
		return pageListeners.remove(e);
	}
	
		
	/**
	 * Get the page that is currently selected (and visible or in preparation to be activated)
	 * @return Page that is currently active. If no page was selected, then null is returned
	 */
	public RaspuiPage getSelectedPage() {
		return selectedPage;
	}
	
	/**
	 * Go to another page which is using the provided animation.
	 * @param page Page to show.
	 * @param animation Animation to use (can be null to switch without animation)
	 */
	public void switchToPage(RaspuiPage page, Animation animation) {
		Log.info("Switching pages: " + selectedPage + " -> " + page);
		
		try {
			// A failure in useInRuntime is logged and the switch still continues.
			if (runtimeUse)
				page.useInRuntime();
		}catch (Exception ex) {
			Log.warning("Error while setting runtime-use for page " + page, ex);
		}
		
		// Every switch is pushed onto the history, including switches made by goBack.
		pageHistoryStack.add(page);
		lastPage = selectedPage;
		selectedPage = page;
		// This replaces any animation still running, without completing it first.
		this.animation = animation; 
		
		//Notify pages
		if (lastPage != null)
			pageHiding(lastPage);
		// showing and hiding are called without a catch, so an exception here aborts the switch
		// after the fields have already changed.
		pageShowing(selectedPage);
		
		//Notify listeners
		
		
		pageListeners.forEach(p -> {
			try {
				p.pageChanging(lastPage, selectedPage);
			} catch (Exception ex) {
				Log.warning("Error while invoking page change listener", ex);
			}
		});
		
		// With an animation, the pages are attached and detached later in animationComplete,
		// driven by the timer.
		if (animation != null) {
			Log.debug("Page transition start");
			animation.start(lastPage, selectedPage);
			timerFrame = 0;
			UIAnimationTimer.add(this);
		} else {
			// Without an animation, the swap and the justHidden/justShown callbacks happen right
			// away.
			if (lastPage != null) {
				remove(lastPage);
				lastPage.removeFocusControls();
				pageJustHidden(lastPage);
			}
			add(selectedPage);
			selectedPage.addFocusControls();
			pageJustShown(selectedPage);
		}
		
		//redraw
		invalidate();
		validate();
	}
	
	private void pageJustShown(RaspuiPage page) {
		if (page != null) {
			// Pages that are not hinted leave the hint dispatch as it was.
			if (page instanceof IRaspuiHintedPage)
				hintDispatch.setPage(page, (IRaspuiHintedPage)page);
			
			try {
			page.justShown();
		}catch (Exception ex) {
			Log.warning("Unhandled error on justShown of " + page.getClass().getSimpleName(), ex);
			}
		}
	}
	private void pageJustHidden(RaspuiPage page) {
		if (page != null) {
		// Only hinted pages clear the hint dispatch when they are hidden.
		if (page instanceof IRaspuiHintedPage)
			hintDispatch.clear();
		try {
		page.justHidden();
		}catch (Exception ex) {
		Log.warning("Unhandled error on justHidden of " + page.getClass().getSimpleName(), ex);
		}
		}
	}

	/**
	 * Notify page about showing
	 */
	private void pageShowing(RaspuiPage page) {
		page.showing();
	}
	/**
	 * Notify page about hiding
	 */
	private void pageHiding(RaspuiPage page) {
		page.hiding();
	}
	
	
	/**
	 * Go to another page
	 * @param page Page to show
	 */
	public void switchToPage(RaspuiPage page) {
		switchToPage(page, null);
	}
	
	/**
	 * This is called from redrawOnTimer once the tick count reaches timerOff.
	 */
	void animationComplete() {
		//Lock in place the newly shown page
		if (lastPage != null) {
			
			lastPage.removeFocusControls();
			pageJustHidden(lastPage);
		}
		// Focus is cleared before the new page's focus controls are added.
		FocusControl.getFocusControl(null).clearFocus();
		// An animation may already have attached the new page, so it is added only when it has no
		// parent.
		if (selectedPage.getParent() == null)
			add(selectedPage);
		selectedPage.addFocusControls();
		pageJustShown(selectedPage);
		animation = null;
		if (lastPage != null)
			remove(lastPage);
		lastPage = null;
		
		invalidate();
		validate();
		repaint();
	}
	
	
	/**
	 * Check whether this UI is used at runtime
	 * @return True if the UI is used for runtime, false if it is used during design time
	 */
	public boolean isRuntimeUse() {
		return runtimeUse;
	}
	
	
	/**
	 * Find the touchscreen of the component hierarchy
	 * @param component Component to match
	 * @return Touch screen of the hierarchy. Returns null if there is no touch screen
	 */
	public static TouchScreen find(Component component) {
		if (component == null)
			return null;
		if (component instanceof TouchScreen)
			return (TouchScreen)component;
		// The loop climbs parent links until it reaches a TouchScreen or the top of the hierarchy.
		while (true) {
			component = component.getParent();
			if (component instanceof TouchScreen)
				return (TouchScreen)component;
			if (component == null)
				return null;
		}
	}


	
}
