/*
 * Serves as the page container that holds the other components. At design time it is laid out at
 * half scale, and useInRuntime doubles every child's bounds once, switches each one to runtime
 * mode and grows the page to full size. All size queries return the single baseDimension, which
 * createDimension sets. Mouse presses are forwarded to RaspuiActionBuffer, focusable direct
 * children can be registered with their FocusControl, and getSnapshot and debugClick support
 * machine-driven testing.
 */
package eu.prideno.raspui.components;

import eu.prideno.common.logging.Log;
import eu.prideno.common.utils.ThreadUtils;
import eu.prideno.raspui.testable.IRaspuiTestable;
import eu.prideno.raspui.testable.PageElementSnapshot;
import eu.prideno.raspui.testable.RaspuiActionBuffer;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.UUID;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Abstract RASPUI lightweight page component.
 * 
 * The RaspuiPage class extends <B>JComponent</B> and is a transport class for
 * all Raspui interface components and simple elements such as graphics or
 * buttons.
 */
public abstract class RaspuiPage extends JComponent implements IRaspuiDesigntimeComponent, IRaspuiTestable {

	/**
	 * Creates default page registration.
	 */
	public RaspuiPage() {

		// Every press on the page is handed to RaspuiActionBuffer with page-relative coordinates;
		// exceptions are swallowed so one failure does not break later mouse handling.
		MouseAdapter mouseAdapter = new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {

				try {
					RaspuiActionBuffer.click(RaspuiPage.this, e.getX(), e.getY());
				} catch (Exception e2) {
				}
			}
		};

		this.addMouseListener(mouseAdapter);
	}

	/**
	 * Animation stages.
	 */
	public enum AnimationStage {
		/**
		 * Stage will be used by page if not showing neither hiding.
		 */
		Idle,
		/**
		 * Stage will be used by page if the page is shown is in showing mode.
		 */
		Showing,
		/**
		 * Stage will be used by page if the page is hiding.
		 */
		Hiding
	}

	/**
	 * just showed (after page showing with transition, if any)
	 */
	protected void justShown() {
		// nothing by default
	}

	/**
	 * just hidden (after page hiding).
	 */
	protected void justHidden() {
		// nothing by default
	}

	/**
	 * showing starts (before transient) override to render transient effect.
	 * 
	 */
	protected void showing() {
		// nothing by default
	}

	/**
	 * hiding starts (before transient) override to render transient effect.
	 * 
	 */
	protected void hiding() {
		// nothing by default
	}

	/**
	 * render animation.
	 * 
	 * @param stage
	 *            animation stage
	 * @param time
	 *            animation time
	 */
	protected void animate(AnimationStage stage, double time) {
		// nothing by default
	}

	/**
	 * Mode of designtime drawing of components.
	 * <ul>
	 * <li>True (default) - components designed on in half scale</li>; In half
	 * scale mode, the components will be scaled through to double size in
	 * runtime.
	 * <li>False - components designed in double size</li>; In double size, the
	 * components will be unchanged in runtime.
	 * 
	 * @return true if the component is showed in half-scale
	 */
	protected boolean isHalfSizeInDesignTime() {
		// Subclasses override this to return false when a page is designed at full size, which
		// turns off both the halving here and the doubling in useInRuntime.
		return true;
	}

	/**
	 * Returns the dimension of the page.
	 * 
	 * @return page dimension
	 */
	protected abstract Dimension createDimension();

	/**
	 * Real base dimensions of page.
	 */
	protected Dimension baseDimension = createDimension(false);

	/**
	 * Creates dimensions depending on mode and normal flag.
	 * 
	 * @param runtime
	 *
	 * @return created base dimensions.
	 */
	private Dimension createDimension(boolean runtime) {

		// This runs from a field initialiser during construction, before subclass fields are set,
		// so an implementation of createDimension() must not rely on its own instance fields.
		// Example: 800x480 gives 400x240 at design time with half scale on.
		Dimension dim = createDimension();
		int w = dim.width;
		int h = dim.height;

		if (!runtime && isHalfSizeInDesignTime()) {
			return new Dimension(w / 2, h / 2);
		} else {
			return new Dimension(w, h);
		}
	}

	/**
	 * Flag indicating, if the component is already in runtime use mode.
	 */
	protected boolean runtimeUse = false;

	/**
	 * Adjusts the innerly held components for runtime.
	 * 
	 * This recursive method looks into all the components on the page and for
	 * those which support the IRaspuiDesigntimeComponent interface calls their
	 * useInRuntime() method.
	 *
	 */
	private void useInRuntime(Container container) {

		for (Component com : container.getComponents()) {

			// Child coordinates are relative to their parent, so doubling each component once at
			// its own level scales the whole tree evenly. For example, bounds (10, 20, 60, 15)
			// become (20, 40, 120, 30).
			if (isHalfSizeInDesignTime()) {
				Dimension dim = com.getPreferredSize();
				com.setBounds(com.getX() * 2, com.getY() * 2, com.getWidth() * 2, com.getHeight() * 2);

				// Only an explicitly set preferred size is doubled; a computed one follows from
				// the new bounds or layout.
				if (com.isPreferredSizeSet() && dim != null) {
					com.setPreferredSize(new Dimension((int) dim.getWidth() * 2, (int) dim.getHeight() * 2));
				}
			}

			// Bounds are already doubled when the child's own useInRuntime runs, so its runtime
			// setup sees the runtime size.
			if (com instanceof IRaspuiDesigntimeComponent) {
				((IRaspuiDesigntimeComponent) com).useInRuntime();
			}

			// Recurses so nested components are scaled and switched too. Each component is visited
			// once, from its own parent.
			if (com instanceof Container) {
				useInRuntime((Container) com);
			}
		}
	}

	/**
	 * Adjusts the compoment for runtime.
	 */
	@Override
	public void useInRuntime() {

		// Check if the touchscreen is runtime useable
		TouchScreen touchScreen = TouchScreen.find(this);
		// Returns without setting runtimeUse, so a later call can still switch the page once the
		// touch screen is in runtime mode.
		if (touchScreen != null && !touchScreen.isRuntimeUse()) {
			return;
		}

		if (runtimeUse) {
			return;
		}
		runtimeUse = true;

		// Uses the full size from createDimension(); every size getter returns baseDimension, so
		// the page grows to runtime size.
		baseDimension = createDimension(true);

		useInRuntime(this);

		// The reported size changed, so layout is redone and the page is repainted without the
		// design-time guides.
		revalidate();
		repaint();
	}

	/**
	 * Returns preferred size.
	 */
	@Override
	public Dimension getPreferredSize() {
		// All four size getters return the same Dimension instance, so a caller that modifies it
		// changes the page's size everywhere.
		return baseDimension;
	}

	/**
	 * Returns size.
	 * 
	 * @see java.awt.Component#getSize()
	 */
	@Override
	public Dimension getSize() {
		return baseDimension;
	}

	/**
	 * Returns minimum size.
	 */
	@Override
	public Dimension getMinimumSize() {
		return baseDimension;
	}

	/**
	 * The maximum size is the maximum base size.
	 */
	@Override
	public Dimension getMaximumSize() {
		return baseDimension;
	}

	/**
	 * Returns class name of the page.
	 */
	@Override
	public String toString() {
		return getClass().getSimpleName();
	}

	/**
	 * Paints component.
	 */
	@Override
	protected void paintComponent(Graphics g) {

		Graphics2D g2d = (Graphics2D) g;

		// At design time this draws a red page frame, a faint vertical centre line and a faint
		// horizontal line at y = 70. At runtime it clears the page to white.
		if (!runtimeUse) {
			g.setColor(Color.red);
			g.drawRect(0, 0, baseDimension.width, baseDimension.height);
			Color clTransparent = new Color(1, 0, 0, 0.1f);
			g.setColor(clTransparent);
			g.drawLine(baseDimension.width / 2, 0, (baseDimension.width / 2), baseDimension.height);
			g.drawLine(0, 70, baseDimension.width, 70);
		} else {
			g.setColor(Color.white);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
	}

	/**
	 * Registers or unregisters the focusable components of a container with
	 * their focus control.
	 *
	 * @param showing
	 *            true to register and false to unregister.
	 * @param container
	 */
	private void updateFocusControls(boolean showing, Container container) {

		// Only direct children are visited; focusable components nested in inner containers are
		// neither registered nor unregistered.
		for (Component com : container.getComponents()) {

			if (com instanceof IRaspuiFocusClient) {
				IRaspuiFocusClient client = (IRaspuiFocusClient) com;
				FocusControl fc = FocusControl.getFocusControl(client);

				if (showing) {
					// Register
					fc.registerFocusable(client);
				} else {
					// UnRegister
					fc.unregisterFocusable(client);
				}
			}
		}
	}

	/**
	 * Registers focusable components of the page.
	 */
	void addFocusControls() {
		// Pair with removeFocusControls so the same clients are unregistered when the page goes
		// away.
		updateFocusControls(true, this);
	}

	/**
	 * Unregisters focusable components of the page.
	 */
	void removeFocusControls() {
		updateFocusControls(false, this);
	}

	// UUID of this object
	String guid = UUID.randomUUID().toString();

	/**
	 * getSnapshot retrieves a page representation.
	 */
	@Override
	public PageElementSnapshot getSnapshot() {

		PageElementSnapshot es = new PageElementSnapshot();

		// A page is the root of its snapshot, so its origin is always 0, 0.
		es.setX(0);
		es.setY(0);
		es.setWidth(this.getWidth());
		es.setHeight(this.getHeight());
		es.setGuid(guid);

		String name = this.getName();

		if (name == null) {
			name = getClass().getSimpleName();
		}

		es.setName(name);
		// The page has no text, so its name doubles as the snapshot value.
		es.setValue(name);

		return es;
	}

	/**
	 * debugClick clicks in a point.
	 * 
	 * @param x
	 *            X coordinate of the click.
	 * @param y
	 *            Y coordinate of the click.
	 */
	@Override
	public void debugClick(int x, int y) {

		try {

			// Create the robot
			Robot robot = new Robot();

			Point loc = new Point(0, 0);
			// Finds the page origin on screen so x and y, given relative to the page, can be
			// turned into absolute Robot coordinates.
			SwingUtilities.convertPointToScreen(loc, this);

			// Move the mouse to the given position
			robot.mouseMove(loc.x + x, loc.y + y);
			// The short pauses between move, press and release let the event queue see each step
			// as a separate event.
			ThreadUtils.sleep(5);

			// Perform the click
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			ThreadUtils.sleep(5);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);

		} catch (AWTException ex) {
			// The Robot constructor throws AWTException when the platform does not allow low-level
			// input control; the click is then skipped and only logged.
			Log.info("Failing to click in debug mode");
		}

	}

}
