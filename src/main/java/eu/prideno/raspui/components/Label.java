/*
 * Shows a single- or multi-line text label that wraps and centres its text vertically. It can draw
 * a translated string in place of the stored text and switches from design-time to runtime look
 * through useInRuntime. At design time it paints a dashed outline. useInRuntime doubles the margin
 * for half-size designs, takes font and colour from the graphics theme, and subscribes the parent
 * as an action listener when the parent implements ActionListener. getSnapshot reports position,
 * size, a GUID and the raw text for the testing layer.
 */
package eu.prideno.raspui.components;

import eu.prideno.raspui.components.lang.Language;
import eu.prideno.raspui.testable.IRaspuiTestable;
import eu.prideno.raspui.testable.PageElementSnapshot;

import java.awt.AWTEventMulticaster;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.text.AttributedString;
import java.text.BreakIterator;
import java.util.UUID;

import javax.swing.SwingUtilities;

/**
 * RASPUI lightweight implementation of text component (single or multi-line).
 */
public class Label extends RaspuiBaseTextComponent implements IRaspuiDesigntimeComponent, ITranslatable, IRaspuiTestable {

	/**
	 * Designtime default font.
	 */
	static Font defaultDesigntimeFont = new Font("Dialog", Font.PLAIN, 16);

	/**
	 * Listener for action messages.
	 */
	ActionListener actionListener;

	/**
	 * Action command send with action message to message listener.
	 */
	String actionCommand = null;

	/**
	 * Color aspect of theme.
	 */
	int themeColorAspect = 0;

	/**
	 * Font aspect of theme.
	 */
	int themeFontAspect = 0;

	/**
	 * Flag indicating, if text should be translated.
	 */
	boolean translate = true;

	/**
	 * Flag indicating, if text must be wrapped and break words.
	 */
	boolean wordBreak = false;

	public boolean isWordBreak() {
		return wordBreak;
	}

	/**
	 * Repaints because switching wrapping changes how paintComponent splits the text into lines.
	 */
	public void setWordBreak(boolean wordBreak) {
		this.wordBreak = wordBreak;
		repaint();
	}

	/**
	 * Creates new lightweight text label without text.
	 */
	public Label() {
		// Design-time defaults; useInRuntime may later replace the font and foreground from the
		// theme.
		setFont(defaultDesigntimeFont);
		setForeground(Color.black);
		setSize(120, 30);
	}

	/**
	 * Creates new lightweight text label with specific text .
	 * 
	 * @param text
	 *            label text
	 */
	public Label(String text) {
		this();
		// Assigns the field directly after the defaults, so no repaint is requested here, unlike
		// setText.
		this.text = text;
	}

	/**
	 * Creates new lightweight text label with specific text and translation
	 * status.
	 * 
	 * @param text
	 *            label text
	 * @param translate
	 *            flag indicating, if text should be translated
	 */
	public Label(String text, boolean translate) {
		this();
		// The translate flag is set before the text, but nothing reads it until paintComponent
		// runs.
		this.translate = translate;
		this.text = text;
	}

	/**
	 * Gets theme font aspect.
	 * 
	 * @return theme font aspect.
	 */
	public int getThemeFontAspect() {
		return themeFontAspect;
	}

	/**
	 * Sets theme font aspect.
	 * 
	 * @param themefontAspect
	 *            font aspect
	 */
	public void setThemeFontAspect(int themefontAspect) {
		// The aspect is only read inside useInRuntime, so a change after the runtime switch
		// repaints without applying a new theme font.
		this.themeFontAspect = themefontAspect;
		repaint();
	}

	/**
	 * Gets theme color aspect.
	 * 
	 * @return theme color aspect.
	 */
	public int getThemeColorAspect() {
		return themeColorAspect;
	}

	/**
	 * Sets theme color aspect.
	 * 
	 * @param themeColorAspect
	 *            color aspect
	 */
	public void setThemeColorAspect(int themeColorAspect) {
		// Like the font aspect, this only takes effect if set before useInRuntime runs, and only
		// when themeColors is true.
		this.themeColorAspect = themeColorAspect;
		repaint();
	}

	/**
	 * Gets action command.
	 * 
	 * @return action command.
	 */
	public String getActionCommand() {
		return actionCommand;
	}

	/**
	 * Sets action command.
	 * 
	 * @param actionCommand
	 *            action command.
	 */
	public void setActionCommand(String actionCommand) {
		this.actionCommand = actionCommand;
	}

	/**
	 * Adds an action listener.
	 * 
	 * @param l
	 *            the listener to receive events
	 */
	public void addActionListener(ActionListener l) {

		// Null listeners are ignored so the multicaster chain never holds a null entry.
		if (l == null) {
			return;
		}
		// AWTEventMulticaster builds an immutable chain, so the field is replaced rather than
		// mutated; with one listener the field holds that listener itself.
		actionListener = AWTEventMulticaster.add(actionListener, l);
	}

	/**
	 * Removes an action listener.
	 * 
	 * @param l
	 *            the listener to receive events
	 */
	public void removeActionListener(ActionListener l) {

		if (l == null) {
			return;
		}
		// Removing a listener that was never added leaves the chain unchanged.
		actionListener = AWTEventMulticaster.remove(actionListener, l);
	}

	/**
	 * Margin in pixels.
	 */
	int margin = 10;

	/** Returns margin in pixels. */
	public int getMargin() {
		return margin;
	}

	/**
	 * Sets the text margin in pixels.
	 * 
	 * @param margin
	 *            New margin value.
	 */
	public void setMargin(int margin) {
		// Unlike the other setters, this does not repaint.
		this.margin = margin;
	}

	/**
	 * Text to display.
	 */
	String text;

	/** Returns component text. */
	@Override
	public String getText() {
		return text;
	}

	/**
	 * Sets text. Repaints the component.
	 * 
	 * @param value
	 *            Text.
	 */
	@Override
	public void setText(String value) {
		// Any Language translation is looked up again on every paint, so the new value shows only
		// when translation is off or unsupported.
		text = value;
		repaint();
	}

	/**
	 * Gets flag indicating, if text should be translated.
	 * 
	 * @return true - text should be translated.
	 */
	public boolean isTranslate() {
		return translate;
	}

	/**
	 * Sets flag indicating, if text should be translated.
	 * 
	 * @param translate
	 *            flag indicating, if text should be translated
	 */
	public void setTranslate(boolean translate) {
		this.translate = translate;
		repaint();
	}

	/**
	 * Paints component.
	 */
	@Override
	protected void paintComponent(Graphics g) {

		// Normalises null to an empty string in the field itself, so after the first paint getText
		// returns "" rather than null.
		if (text == null) {
			text = "";
		}

		String txtToDisplay = text;
		// When translation is active the displayed string comes from Language for this component
		// and can be null or empty, which the length check below handles.
		if (translate && Language.isLanguageSupported()) {
			txtToDisplay = Language.get(this);
		}

		Graphics2D g2d = (Graphics2D) g;

		// Antialiasing is set on the shared Graphics and so also applies to the dashed outline
		// drawn afterwards.
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// Clear background
		if (isOpaque()) {
			// Only an opaque label fills its background; otherwise the parent shows through.
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
		}

		if (txtToDisplay != null && txtToDisplay.length() > 0) {
			// setup drawing...
			g.setColor(getForeground());
			g.setFont(getFont());
			g.getFontMetrics();

			FontRenderContext frc = g2d.getFontRenderContext();

			// required for justification...
			AttributedString as = new AttributedString(txtToDisplay);
			// LineBreakMeasurer measures with the attributes in the string, so the component font
			// must be attached here or widths would use a default font.
			as.addAttribute(TextAttribute.FONT, this.getFont());

			// create break iterator...
			BreakIterator wordInstance = BreakIterator.getWordInstance();

			// The word iterator makes line breaks fall between words where possible.
			LineBreakMeasurer lbm = new LineBreakMeasurer(as.getIterator(), wordInstance, frc);

			int dx = 0;
			int dy = 0;

			// With wrapping on, lines break at the component width (dx is 0). Otherwise
			// Float.MAX_VALUE keeps the whole text on one line unless it contains hard breaks.
			float wrappingWidth = wordBreak ? getSize().width - dx : Float.MAX_VALUE;

			// First pass only measures: it adds up ascent, descent and leading of every line to
			// get the total text height.
			while (lbm.getPosition() < txtToDisplay.length()) {

				TextLayout layout = lbm.nextLayout(wrappingWidth);
				dy = (int) (dy + (layout.getAscent() + layout.getDescent() + layout.getLeading()));
			}

			// here we know the full size of the material to draw
			// Centres the text block vertically. Example: height 30 and one line of ascent 13,
			// descent 4, leading 0 gives a total of 17, so the block starts at (30 - 17) / 2 = 6
			// and the baseline lands at 19. Text taller than the component gives a negative start
			// and is clipped at both ends.
			dy = (this.getHeight() - dy) / 2;

			// Rewinds the measurer so the second pass produces the same lines again, this time
			// drawing them.
			lbm.setPosition(0);

			while (lbm.getPosition() < txtToDisplay.length()) {

				TextLayout layout = lbm.nextLayout(wrappingWidth);
				// TextLayout.draw takes the baseline, so ascent is added before drawing and
				// descent plus leading after it. Each step truncates to int.
				dy = (int) (dy + layout.getAscent());
				layout.draw(g2d, dx, dy);
				dy = (int) (dy + (layout.getDescent() + layout.getLeading()));
			}
		}

		// The dashed outline appears only at design time; it uses the foreground colour, or the
		// colour left by the background fill when the text is empty.
		if (!runtimeUse) {
			float dash[] = { 5.0f, 5.0f };
			g2d.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1.0f, dash, 0.0f));
			g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		}
	}

	/**
	 * Flag indicating, if theme colors need to be set up in runtime.
	 */
	boolean themeColors = true;

	/**
	 * Gets flag indicating, if theme colors need to be set up in runtime.
	 * 
	 * @return true - theme colors need to be set up in runtime.
	 */
	public boolean isThemeColors() {
		return themeColors;
	}

	/**
	 * Sets flag indicating, if theme colors need to be set up in runtime.
	 * 
	 * @param themeColors
	 *            true - theme colors need to be set up in runtime.
	 */
	public void setThemeColors(boolean themeColors) {
		this.themeColors = themeColors;
	}

	/**
	 * Flag indicating, if the component is already in runtime use mode.
	 */
	boolean runtimeUse = false;

	/**
	 * Adjusts the component for runtime.
	 */
	@Override
	public void useInRuntime() {

		// Check if the touchscreen is runtime usable
		TouchScreen touchScreen = TouchScreen.find(this);
		// When the enclosing touch screen is not yet in runtime mode, the method returns without
		// setting runtimeUse, so a later call can still perform the switch.
		if (touchScreen != null && !touchScreen.isRuntimeUse()) {
			return;
		}

		if (runtimeUse) {
			return;
		}
		// The flag makes the switch happen once, so the margin is not doubled again and the parent
		// is not added as a listener twice.
		runtimeUse = true;

		if (ComponentHelper.isDesignTimeHalfSize(this)) {
			// Components designed at half scale get a doubled margin to match their doubled
			// bounds, for example 10 becomes 20.
			margin *= 2;
		}

		GraphicsThemeIntf gt = GraphicsTheme.getGraphicsThemeIntf();
		if (gt != null) {
			// A missing theme leaves the design-time font and black foreground in place.
			setFont(gt.getDefaultFont(themeFontAspect));
			if (isThemeColors()) {
				// The foreground comes from the theme's getDefaultBackground for themeColorAspect
				// and is applied only when themeColors is true.
				setForeground(gt.getDefaultBackground(themeColorAspect));
			}
		}
		
		// hook up to parent action listener for message
		if(getParent() instanceof ActionListener) {
			// Only a direct parent that implements ActionListener is subscribed; an ancestor
			// further up is not.
			addActionListener((ActionListener) getParent());
		}
	}

	/**
	 * finds out and returns a direct parent RaspuiPage.
	 * 
	 * @return parent RaspuiPage if found or null.
	 */
	RaspuiPage getParentPage() {

		Container c = this.getParent();

		// Walks up the container chain and yields null when the label is not inside any
		// RaspuiPage.
		while (c != null && !(c instanceof RaspuiPage)) {
			c = c.getParent();
		}

		return (RaspuiPage) c;
	}

	// UUID of this object
	String guid = UUID.randomUUID().toString();

	/**
	 * getSnapshot returns the object snapshot for machine vision.
	 */
	@Override
	public PageElementSnapshot getSnapshot() {
		
		PageElementSnapshot es = new PageElementSnapshot();

		// find out the page
		Point p = new Point();
		p.setLocation(this.getLocation());
		// Converts the label's location with its parent as source and the enclosing page as
		// destination, so the snapshot coordinates are page-relative.
		p = SwingUtilities.convertPoint(getParent(), p, getParentPage());

		// the object is inside an object, we need a relative position
		es.setX(p.x);
		es.setY(p.y);
		es.setWidth(this.getWidth());
		es.setHeight(this.getHeight());
		es.setGuid(guid);

		String name = this.getName();

		if (name == null) {
			// Falls back to the simple class name, so unnamed labels all report the name "Label".
			name = getClass().getSimpleName();
		}

		es.setName(name);
		// Reports the stored text, not the translated string that paintComponent draws.
		es.setValue(getText());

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
		Point p = new Point(x, y);
		// Convert point to component coordinates.
		SwingUtilities.convertPointFromScreen(p, this);
	}

}
