package eu.prideno.raspui.components.hints;

import eu.prideno.raspui.components.ComponentHelper;
import eu.prideno.raspui.components.GraphicsTheme;
import eu.prideno.raspui.components.RaspuiPage;
import eu.prideno.raspui.components.RedrawTimerListener;
import eu.prideno.raspui.components.TouchScreen;

import java.awt.Component;

import javax.swing.JComponent;

/**
 * This class leads the user one component after another through a simple setup wizard,
 * showing the guiding text in a balloon-type hint next to the component.
 */
public class HintDispatch implements RedrawTimerListener {
	RaspuiPage selectedPage = null;
	IRaspuiHintedPage selectedPageIntf = null;
	HintComponent hint = new HintComponent();
	TouchScreen touchScreen = null;
	
	IRaspuiHintedComponent selectedComponent = null;
	
	/**
	 * This will temporarily override the the selected component text
	 */
	String overrideText = null;
	/**
	 * A reference to the object that is temporarily overridden.
	 * When another component is hinted, the override is dropped.
	 */
	IRaspuiHintedComponent overrideObject = null;
	/**
	 * A copy of the current value. If the value is different the override hint will be removed using the normal
	 * processing.
	 */
	String overrideValue = null;
	/**
	 * The most recently installed dispatch becomes the static default, which proceed() uses.
	 */
	private static HintDispatch defaultHintDispatch = null;
	/**
	 * Get the default HintDispatch
	 * @return The default hint dispatch. Returns null if no default hint dispatch have been selected
	 */
	public static HintDispatch getDefaultHintDispatch() {
		return defaultHintDispatch;
	}
	
	/**
	 * Steps to next guiding message
	 */
	public static void proceed() {
		if (defaultHintDispatch == null)
			return;
		defaultHintDispatch.intProceed();
	}
		
	
	
	/**
	 * Remove the current hint
	 */
	public void clear() {
		// clear() dereferences touchScreen, so install must be called before clear or setPage.
		touchScreen.remove(hint);
		hint.setBounds(0, 0, 0, 0);
		selectedComponent = null;
		selectedPage = null;
		selectedPageIntf = null;
	}
	
	/**
	 * Set the currently active page. The current hint is removed and the initial hint of the page is shown.
	 * @param page Page to make active
	 * @param pageIntf A hinted page
	 */
	public void setPage(RaspuiPage page, IRaspuiHintedPage pageIntf) {
		clear();
		this.selectedPage = page;
		this.selectedPageIntf = pageIntf;
		// setPage removes the hint and adds it again, so it is attached once per page.
		touchScreen.add(hint, 0);
		
		if (selectedPageIntf != null) {
			selectedComponent = selectedPageIntf.setUpInitialHint();
			if (selectedComponent != null)
				hintOn(selectedComponent);
		}
		
		touchScreen.invalidate();
		touchScreen.validate();
		touchScreen.repaint();
	}
	@Override
	public void redrawOnTimer() {
		
	}
	
	@Override
	public boolean isDrawable() {
		// The timer skips the dispatch until a page is set.
		return selectedPage != null; // Ensure that there is a page of interest
	}

	/**
	 * Install hint dispatch. This needs to be done initially during setup of the main page.
	 * Without calling this method the setup wizard will not function properly
	 * @param touchScreen Touch screen to use during initialization
	 */
	public void install(TouchScreen touchScreen) {
		this.touchScreen = touchScreen;
		defaultHintDispatch = this;
	}
	
	/**
	 * Set up a hint for a given component
	 * @param hinted The hinted component
	 */
	private void hintOn(IRaspuiHintedComponent hinted) {
		// Components that are not JComponents get no hint, and the previous hint stays where it
		// was.
		if (!(hinted instanceof JComponent))
			return;
		
		JComponent component = (JComponent)hinted;
		rebindHint();
		
		HintDirection hd = hinted.getHintDirection();
		int x = 0;
		int x2 = 0;
		int y = 0;
		int y2 = 0;
		int w = 0;
		int h = 0;
		
		//Ask the default validator for an error
		ValidationError err = null;
		if (hinted instanceof IRaspuiValidatedComponent) {
			IRaspuiValidatedComponent v = (IRaspuiValidatedComponent)hinted;
			Component c = (Component)hinted;
			
			// The override text is dropped once the focus moves to another component or the value
			// changes from the one recorded.
			if (overrideText != null) {
				if (overrideObject != hinted) // We are on another object
					overrideText = null; // Set this not to override anymore
				if (overrideValue == null || // Not initialized
					(!overrideValue.equals(v.getValue())))
					overrideText = null;
			}
			
			// Validation runs only when the field has focus or is not empty, so untouched fields
			// show the general hint.
			if (c.hasFocus() || v.getValue().length() > 0) {
				//Ask validator otherwise we are just confusing the user and not telling him anything
				Validator validator = Validator.getDefaultValidator();
				if (validator != null)
					err = validator.validateComponent(v);
			}
		}
		
		// The text is chosen in this order: the override text, then the validation message, then
		// the general hint.
		String text = 
				overrideText != null? overrideText :
				err == null ?
						hinted.getHintGeneral() : // If the there is no error the general hint should be shown
						err.message;
		switch (hd) {
		case Left:
			// The box is up to 360 px wide and is clamped 10 px from the left edge. For example, a
			// component at x 200 gives x 10 and a width of 190.
			x = component.getX() - 360;
			if (x < 10)
				x = 10;
			x2 = component.getX();
			w = x2 - x;
			// The height is the measured text height plus a margin and padding on each side, so
			// the text fits inside the inset box.
			h = ComponentHelper.measureStringMultiline(hint,text,  w - hint.margin * 2 - hint.padding * 2) + hint.margin * 2 + hint.padding * 2;
			y = component.getY() + component.getHeight() / 2;
			
			// The arrow is placed at the component's vertical centre before the box is centred on
			// it.
			hint.setHintPosition(y);
			
			y -= h / 2;
			y2 = y + h;
			break;
		case Right:
			x = component.getX() + component.getWidth();
			x2 = x + 360;

			// The right limit assumes a screen width of 1280 px, leaving a 10 px border.
			if (x2 > 1280-10) 
				x2 = 1280-10;
			w = x2 - x;
			h = ComponentHelper.measureStringMultiline(hint,text,  w - hint.margin * 2 - hint.padding * 2) + hint.margin * 2 + hint.padding * 2;
			y = component.getY() + component.getHeight() / 2;
			
			hint.setHintPosition(y);
			
			y -= h / 2;
			y2 = y + h;
			break;
		case Bottom:
			y = component.getY() + component.getHeight();
			x = component.getX() + component.getWidth() / 2;
			w = 360;
			
			hint.setHintPosition(x);
			
			// The box is shifted to stay 10 px inside the width of 1280 px. 1270 - w/2 is the same
			// limit as 1280 - 10.
			if (x + w / 2 > 1280-10)
				x = 1270-w/2;
			if (x - w / 2 < 10)
				x = 10 + w / 2;
			x -= w / 2;
			x2 = x + w;
			h = ComponentHelper.measureStringMultiline(hint,text,  w - hint.margin * 2 - hint.padding * 2) + hint.margin * 2 + hint.padding * 2;
			
			y2 = y + h;
			
			break;
		case Top:
			y = component.getY();
			x = component.getX() + component.getWidth() / 2;
			w = 360;
			
			hint.setHintPosition(x);
			
			if (x + w / 2 > 1280-10)
				x = 1270-w/2;
			if (x - w / 2 < 10)
				x = 10 + w / 2;
			x -= w / 2;
			x2 = x + w;
			h = ComponentHelper.measureStringMultiline(hint,text,  w - hint.margin * 2 - hint.padding * 2) + hint.margin * 2 + hint.padding * 2;
			
			// The box sits above the component, so its top is moved up by its own height.
			y -= h;
			y2 = y + h;
			break;
		}
		
		hint.setHintDirection(hd);
		hint.setText(text);
		hint.setBounds(x, y, w, h);
	}
	
	private int fontAspect = 0;
	private int colorAspect = 1;
	/**
	 * Set the font aspect used for the hint
	 * @param fontAspect Font aspect of the graphics theme
	 */
	public void setFontAspect(int fontAspect) {
		this.fontAspect = fontAspect;
		rebindHint();
	}
	
	/**
	 * Set the color aspect used for the hint
	 * @param colorAspect Color aspect of the graphics theme
	 */
	public void setColorAspect(int colorAspect) {
		this.colorAspect = colorAspect;
		rebindHint();
	}
	
	private void rebindHint() {
		// hint is assigned in the field initialiser and is not reassigned in this class.
		if (hint == null) 
			return; 
		hint.setFont(GraphicsTheme.getGraphicsThemeIntf().getDefaultFont(fontAspect));
		hint.setBackground(GraphicsTheme.getGraphicsThemeIntf().getDefaultBackground(colorAspect).brighter());
		hint.setForeground(GraphicsTheme.getGraphicsThemeIntf().getDefaultForeground(colorAspect));
	}
	
	private void intProceed() {
		if (selectedPageIntf == null)
			return;
		selectedComponent = selectedPageIntf.getNextHintedComponent();
		// getNextHintedComponent may return null. hintOn then returns early, because null is not a
		// JComponent.
		hintOn(selectedComponent);
		
	}
	/**
	 * Override the the current hint.
	 * 
	 * This method is only allowed to be used while the component has focus or while the value is non-null.
	 * 
	 * The hint will automatically update the hint to the proper hint in the case that the user types in a value in 
	 * the text field.
	 * 
	 * @param comp Component where the hint should be applied. The component must be having the getValue() method.
	 * @param text A text describing the problem for the user.
	 */
	public void override(Object comp, String text) {
		overrideText = text;
		// comp must implement both interfaces, otherwise a ClassCastException is thrown.
		overrideObject = (IRaspuiHintedComponent)comp;
		overrideValue = ((IRaspuiValidatedComponent)comp).getValue();
		hintOn((IRaspuiHintedComponent)comp);
	}
}
