/*
 * A Swing checkbox that paints its own square and check mark followed by one line of text, toggles
 * on mouse press, and notifies its ActionListeners. Checkboxes under the same parent whose
 * non-empty selectGroup names match case-insensitively act as a radio group: selecting one clears
 * the others, and unless allowAllUp is set the last selected one cannot be cleared. Until
 * useInRuntime runs, the component paints in design-time mode with a dashed outline. That call
 * applies the theme, doubles sizes for half-size designs and registers the parent as a listener.
 * getSnapshot and debugClick serve the testing interface.
 */
package eu.prideno.raspui.components;

import eu.prideno.raspui.components.hints.HintDirection;
import eu.prideno.raspui.components.hints.IRaspuiHintedComponent;
import eu.prideno.raspui.components.hints.IRaspuiValidatedComponent;
import eu.prideno.raspui.components.lang.Language;
import eu.prideno.raspui.testable.IRaspuiTestable;
import eu.prideno.raspui.testable.PageElementSnapshot;
import eu.prideno.raspui.testable.RaspuiActionBuffer;

import java.awt.AWTEventMulticaster;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.UUID;

import javax.swing.SwingUtilities;

/**
 * CheckBox component
 */
public class Checkbox extends RaspuiBaseTextComponent implements
		IRaspuiDesigntimeComponent, IRaspuiHintedComponent,
		IRaspuiValidatedComponent, ITranslatable, IRaspuiTestable {
	/**
	 * Default font that is used for design-time rendering.
	 */
	static Font defaultDesigntimeFont = new Font(Font.DIALOG,
			Font.PLAIN, 9).deriveFont(9.3f);

	/**
	 * Displayed text, also used as the action command when actionCommand is null; paintComponent
	 * turns a null value back into "".
	 */
	String text = "";

	public boolean isAutoCheckSize() {
		return autoCheckSize;
	}

	public void setAutoCheckSize(boolean autoCheckSize) {
		this.autoCheckSize = autoCheckSize;
		repaint();
	}

	public int getCheckSize() {
		return checkSize;
	}

	public void setCheckSize(int checkSize) {
		this.checkSize = checkSize;
		repaint();
	}

	public String getHintGeneral() {
		return hintGeneral;
	}

	public void setHintGeneral(String hintGeneral) {
		this.hintGeneral = hintGeneral;
	}

	public HintDirection getHintDirection() {
		return hintDirection;
	}

	public void setHintDirection(HintDirection hintDirection) {
		this.hintDirection = hintDirection;
	}

	public String getValidationRequirements() {
		return validationRequirements;
	}

	public void setValidationRequirements(String validationRequirements) {
		this.validationRequirements = validationRequirements;
	}

	/**
	 * Return used theme colour aspect.
	 * 
	 * @return used theme colour aspect.
	 */
	public int getThemeColorAspect() {
		return themeColorAspect;
	}

	/**
	 * Set theme aspect.
	 * 
	 * @param themeColorAspect
	 *            color aspect.
	 */
	public void setThemeColorAspect(int themeColorAspect) {
		this.themeColorAspect = themeColorAspect;
		repaint();
	}

	/**
	 * The theme font is always applied when a theme exists, but the foreground and background come
	 * from it only while themeColors is true, using themeColorAspect as the index.
	 */
	protected void attachTheme() {
		GraphicsThemeIntf gt = GraphicsTheme.getGraphicsThemeIntf();
		if (gt != null) {
			setFont(gt.getDefaultFont(0));
			if (isThemeColors()) {
				setForeground(gt.getDefaultForeground(themeColorAspect));
				setBackground(gt.getDefaultBackground(themeColorAspect));
			}
		}
	}

	/**
	 * Return is colors used from the theme.
	 * 
	 * @return is colors used from the theme.
	 */
	public boolean isThemeColors() {
		return themeColors;
	}

	/**
	 * Specify will colors be taken from the theme.
	 * 
	 * @param themeColors
	 *            is colors used from the theme?
	 */
	public void setThemeColors(boolean themeColors) {
		this.themeColors = themeColors;
	}

	/**
	 * The design-time defaults set here, a 120x40 size and white on dark grey, are replaced by
	 * attachTheme once useInRuntime runs.
	 */
	public Checkbox() {
		setFont(defaultDesigntimeFont);
		setPreferredSize(new Dimension(120, 40));
		addMouseListener(mouseAdapter);
		addMouseMotionListener(mouseAdapter);
		setBackground(Color.darkGray);
		setForeground(Color.white);
	}

	/**
	 * Get "All up allowed" status of the checkbox (can all checkboxes in the
	 * select group be unchecked at once)
	 * 
	 * @return is all-up allowed or not?
	 */
	public boolean isAllowAllUp() {
		return allowAllUp;
	}

	/**
	 * Set "All up allowed" status of the checkbox (can all checkboxes in the
	 * select group be unchecked at once)
	 * 
	 * @param allowAllUp
	 *            is all-up allowed or not?
	 */
	public void setAllowAllUp(boolean allowAllUp) {
		this.allowAllUp = allowAllUp;
		repaint();
	}

	/**
	 * Return custom action command for triggered events.
	 * 
	 * @return custom action command (null if the text is used instead).
	 */
	public String getActionCommand() {
		return actionCommand;
	}

	/**
	 * Set custom action command for triggered events.
	 * 
	 * @param actionCommand
	 *            action command.
	 */
	public void setActionCommand(String actionCommand) {
		this.actionCommand = actionCommand;
	}

	public void addActionListener(ActionListener l) {
		if (l == null) {
			return;
		}
		// AWTEventMulticaster chains listeners, so actionListener is null with no listeners and a
		// single dispatch target otherwise; null arguments are ignored.
		actionListener = AWTEventMulticaster.add(actionListener, l);
	}

	public void removeActionListener(ActionListener l) {
		if (l == null) {
			return;
		}
		actionListener = AWTEventMulticaster.remove(actionListener, l);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		repaint();
	}

	/**
	 * Return is component text should be translated.
	 * 
	 * @return is component text should be translated.
	 */
	public boolean isTranslate() {
		return translate;
	}

	/**
	 * Set is component text should be translated.
	 * 
	 * @param translate
	 *            is component text should be translated.
	 */
	public void setTranslate(boolean translate) {
		this.translate = translate;
		repaint();
	}

	public int getMargin() {
		return margin;
	}

	public void setMargin(int margin) {
		this.margin = margin;
		repaint();
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
	}

	/**
	 * Get border width.
	 * 
	 * @return border width.
	 */
	public int getBorderWidth() {
		return borderWidth;
	}

	/**
	 * Set border width.
	 * 
	 * @param borderWidth
	 *            border width.
	 */
	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
		repaint();
	}

	/**
	 * Get is selected or not?
	 * 
	 * @return Is checkbox selected or not?
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * Set is checkbox selected or not?
	 * 
	 * @param selected
	 *            new selected state.
	 */
	public void setSelected(boolean selected) {
		// A group member may go from true to false only when allowAllUp is set or another member
		// is already selected. For example, with boxes A (selected) and B in group "a",
		// A.setSelected(false) leaves A selected.
		if (selected == false && this.selected == true && allowAllUp == false
				&& selectGroup.isEmpty() == false && !isOtherInGroupSelected()) {
			// allow true->false in group only if other item in group is selected
		} else {
			// The new state is stored before the siblings are cleared, so each sibling's own
			// setSelected(false) finds this box selected in isOtherInGroupSelected and is not
			// refused.
			this.selected = selected;
			if (selected == true && !selectGroup.isEmpty()) {
				deselectSiblings();
			}
			repaint();
		}
	}

	/**
	 * Return selectGroup name (selecting one checkbox turns the others in the
	 * group off).
	 * 
	 * @return selectGroup name.
	 */
	public String getSelectGroup() {
		return selectGroup;
	}

	/**
	 * Set selectGroup name (selecting one checkbox turns the others in the
	 * group off).
	 * 
	 * @param selectGroup
	 *            selectGroup name.
	 */
	public void setSelectGroup(String selectGroup) {
		this.selectGroup = selectGroup;
		// Joining a group while selected clears the group's other members at once, so the group
		// never holds two selected boxes.
		if (this.selected == true && !selectGroup.isEmpty()) {
			deselectSiblings();
		}
	}

	/**
	 * Clicks the component.
	 */
	public void click() {
		// The event below is fired even when setSelected refuses to clear the last selected box in
		// a group.
		setSelected(!selected);
		if (actionListener != null) {
			// Event id 0 is passed; the command is actionCommand, or the text when no command was
			// set.
			actionListener.actionPerformed(new ActionEvent(this,
					0,
					(actionCommand == null) ? text : actionCommand));
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (text == null) {
			text = "";
		}
		String txtToDisplay = text;
		// With translation on and a language available, the shown text comes from Language.get for
		// this component, while text itself stays unchanged for the action command.
		if (translate && Language.isLanguageSupported()) {
			txtToDisplay = Language.get(this);
		}
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		if (isOpaque()) {
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
		}

		g.setColor(getBackground());
		g.setFont(getFont());
		FontMetrics fm = g.getFontMetrics();

		// Baseline for both the check square and the text, centring the font vertically. Example:
		// height 40, font size 9, descent 2 gives (40 + 9) / 2 - 2 = 22.
		int marginDist = (getHeight() + getFont().getSize()) / 2
				- fm.getDescent();
		
		// Automatic sizing makes the check square as tall as ascent minus descent, for example 10
		// - 2 = 8.
		int checkSizeToUse = autoCheckSize ? (fm.getAscent() - fm.getDescent()) : checkSize; 

		paintCheck(g, checkSizeToUse, marginDist);

		g.setColor(getForeground());
		// Text starts just past the check, with a 10 pixel gap at run time and 5 at design time.
		// Example: an 8 pixel check at design time gives 8 * 1.2 + 5 = 14.6, so x = 14.
		g.drawString(txtToDisplay, (int) (checkSizeToUse * 1.2
				+ (runtimeUse ? 10 : 5)), marginDist);

		// The dashed 5-on 5-off outline marks the component bounds in the designer only.
		if (runtimeUse == false) {
			float pattern[] = { 5, 5 };
			g2d.setStroke(new BasicStroke(1, BasicStroke.CAP_SQUARE,
					BasicStroke.JOIN_MITER, 1, pattern, 0));

			g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		}
	}

	boolean themeColors = true;
	String actionCommand = null;
	boolean runtimeUse = false;
	boolean allowAllUp = false;

	int themeColorAspect = 0;

	String hintGeneral = "";
	HintDirection hintDirection = HintDirection.Hook;
	String validationRequirements = "";

	boolean autoCheckSize = true;
	int checkSize = 20;

	@Override
	public void useInRuntime() {
		// The theme is applied even when the method returns early below.
		attachTheme();

		TouchScreen touchScreen = TouchScreen.find(this);
		// Inside a TouchScreen that is not in run-time mode, the component stays in design-time
		// mode.
		if (touchScreen != null && !touchScreen.isRuntimeUse()) {
			return;
		}

		// This guard makes the method run only once, so the sizes below are doubled only once and
		// the parent is not registered twice.
		if (runtimeUse == true) {
			return;
		}

		runtimeUse = true;

		// A half-size design stores halved measurements, so margin, border width and check size
		// are doubled to reach full size.
		if (ComponentHelper.isDesignTimeHalfSize(this)) {
			margin *= 2;
			borderWidth *= 2;
			checkSize *= 2;
		}

		if (getParent() instanceof ActionListener) {
			addActionListener((ActionListener) getParent());
		}
	}

	ActionListener actionListener;
	int margin = 10;
	int borderWidth = 1;
	boolean selected = false;
	String selectGroup = "";

	/**
	 * Deselect all siblings components in this selectGroup.
	 */
	private void deselectSiblings() {
		// Siblings are the other children of the direct parent only; checkboxes in other
		// containers with the same group name are not touched.
		if (getParent() == null) {
			return;
		}
		for (int i = 0; i < getParent().getComponentCount(); i++) {
			Component c = getParent().getComponent(i);
			if (c == this) {
				continue;
			}
			if (c instanceof Checkbox) {
				Checkbox chk = (Checkbox) c;
				if (chk.getSelectGroup()
						.equalsIgnoreCase(getSelectGroup()) == true) {
					chk.setSelected(false);
				}
			}
		}
	}

	MouseAdapter mouseAdapter = new MouseAdapter() {
		@Override
		public void mousePressed(MouseEvent e) {
			try {
				// The press is recorded with RaspuiActionBuffer before toggling; any exception
				// there is discarded so the click still happens.
				RaspuiActionBuffer.click(Checkbox.this, e.getX(), e.getY());
			} catch (Exception e2) {
			}
			click();
		}
	};

	boolean translate = true;

	/**
	 * Get is any other checkbox in the same group selected?
	 * 
	 * @return is any other checkbox in the same group selected?
	 */
	private boolean isOtherInGroupSelected() {
		// Reads the field directly and compares group names case-insensitively, the same matching
		// rule that deselectSiblings uses.
		if (getParent() == null) {
			return false;
		}

		for (int i = 0; i < getParent().getComponentCount(); i++) {
			Component c = getParent().getComponent(i);
			if (c == this) {
				continue;
			}
			if (c instanceof Checkbox) {
				Checkbox chk = (Checkbox) c;
				if (chk.selected
						&& chk.getSelectGroup().equalsIgnoreCase(getSelectGroup())) {
					return true;
				}
			}
		}

		return false;
	}

	public String getValue() {
		if (isSelected()) {
			return "true";
		}
		return "false";
	}

	private void paintCheck(Graphics g, int checkSizeToUse, int marginDist) {
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		// Puts the square's top above the baseline. Example: baseline 22, check 8, border 1 gives
		// 22 - 8 - 2 = 12.
		int checkY = marginDist - checkSizeToUse - borderWidth * 2;

		// The painted square grows by five border widths, so an 8 pixel check with border 1
		// becomes 13 pixels; the caller's value for the text position is unchanged.
		checkSizeToUse += borderWidth * 5;

		// When disabled, the square is filled with a darker foreground.
		g.setColor(isEnabled() ? getForeground() : getForeground().darker());
		g.fillRect(0, checkY, checkSizeToUse, checkSizeToUse);

		g.setColor(getBackground().brighter());
		// Draws borderWidth nested outlines, each one pixel further inside. Example: border 1 and
		// size 13 draws one 12x12 rectangle at (0, checkY).
		for (int i = 0; i < getBorderWidth(); i++) {
			g.drawRect(i, checkY + i, checkSizeToUse - 1 - i - i, checkSizeToUse
					- 1 - i - i);
		}
		if (selected) {
			g.setColor(getBackground());
			Stroke s = g2d.getStroke();

			// Stroke width and inner margin scale with the square. Example: size 13 gives 13 /
			// 12.2 ≈ 1.07, so intMargin = 1.
			float checkSizeV = checkSizeToUse / 12.2f;
			g2d.setStroke(new BasicStroke(checkSizeV, BasicStroke.CAP_ROUND,
					BasicStroke.JOIN_ROUND));

			int intMargin = (int) checkSizeV;

			int w = checkSizeToUse - intMargin * 6;

			int xa = intMargin * 3;
			int xb = intMargin * 3 + w / 3;
			int xc = intMargin * 3 + w;

			int h = checkSizeToUse - intMargin * 6;

			int ya = checkY + intMargin * 1 + h / 3;
			int yb = checkY + intMargin * 1 + h * 2 / 3;
			int yc = checkY + intMargin * 1 + h;

			// With size 13, checkY 12 and intMargin 1: w = h = 7, so the mark runs (3, 17) to (5,
			// 20) to (10, 15), a short stroke down and a longer one up.
			int[] xs = { xa, xb, xc };
			int[] ys = { yb, yc, ya };
			g2d.drawPolyline(xs, ys, 3);
			// The previous stroke is restored so later drawing in paintComponent uses its own
			// stroke.
			g2d.setStroke(s);
		}
	}

	RaspuiPage getParentPage() {
		Container c = getParent();
		// Climbs the ancestor chain to the nearest RaspuiPage and returns null when there is none.
		while (c != null && c instanceof RaspuiPage == false) {
			c = c.getParent();
		}
		return (RaspuiPage) c;
	}

	/**
	 * Random per instance, so the identifier in snapshots stays the same for this component's
	 * lifetime but differs between instances.
	 */
	String guid = UUID.randomUUID().toString();

	@Override
	public PageElementSnapshot getSnapshot() {
		PageElementSnapshot es = new PageElementSnapshot();
		Point p = new Point();
		p.setLocation(getLocation());
		// The location is converted with SwingUtilities.convertPoint from the parent's space to
		// the enclosing page's space.
		p = SwingUtilities.convertPoint(getParent(), p, getParentPage());
		es.setX(p.x);
		es.setY(p.y);
		es.setWidth(getWidth());
		es.setHeight(getHeight());
		es.setGuid(guid);

		// Unnamed components are reported by their simple class name, so several unnamed
		// checkboxes share the name "Checkbox" and differ only by guid.
		String name = getName();
		if (name == null) {
			name = getClass().getSimpleName();
		}
		es.setName(name);
		es.setValue(getValue());
		return es;
	}

	@Override
	public void debugClick(int x, int y) {
		Point p = new Point(x, y);
		SwingUtilities.convertPointFromScreen(p, this);
		click();
	}

}
