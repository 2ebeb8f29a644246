/*
 * Paints a rectangular button inside a margin, with an optional icon and single-line or
 * word-wrapped text, translated through Language when enabled. It can grow its own height to fit
 * wrapped text, through verticalResize, which both the property setters and setBounds call. A
 * press followed by a release on the button logs the click, records it in RaspuiActionBuffer and
 * sends an ActionEvent to the listener chain. useInRuntime switches it from design-time look to
 * themed runtime use and registers the parent as listener. Static paint hooks let code draw
 * before, instead of or after the built-in painting for all buttons.
 */
package eu.prideno.raspui.components;

import eu.prideno.common.logging.Log;
import eu.prideno.raspui.components.hints.HintDirection;
import eu.prideno.raspui.components.hints.IRaspuiHintedComponent;
import eu.prideno.raspui.components.lang.Language;
import eu.prideno.raspui.testable.IRaspuiTestable;
import eu.prideno.raspui.testable.PageElementSnapshot;
import eu.prideno.raspui.testable.RaspuiActionBuffer;

import java.awt.AWTEventMulticaster;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.text.AttributedString;
import java.text.BreakIterator;
import java.util.UUID;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

/**
 * <p>
 * Button component with customizable hints and actions.
 * <p> 
 * Use {@link #setActionCommand(String)} to define your own action identifier. Clicking on the button sends this action
 * to the registered action listeners; in run time the parent is registered when it implements ActionListener.
 * If no action command is defined, the text will be used.
 */
public class Button extends RaspuiBaseTextComponent implements IRaspuiDesigntimeComponent, IRaspuiHintedComponent, ITranslatable, IRaspuiTestable {
    
    /**
     * Gap in pixels between the component edge and the filled area; also offsets the text and
     * enters the fitted-height formula.
     */
    int margin = 10;

    String text;

    static Font defaultDesigntimeFont = new Font(Font.DIALOG, Font.PLAIN, 9).deriveFont(9.3f);

    ActionListener actionListener;

    String actionCommand = null;

    boolean themeColors = true;

    /**
     * Passed to the theme to pick foreground and background colors when themeColors is on.
     */
    int themeColorAspect = 0;

    String hintGeneral = "";

    boolean translate = true;
    
    boolean showInLog = true;
    
    boolean wordBreak = false;
    
    boolean verticalResizable = false;
    
    int verticalResizeMargin = 8;
    
    HintDirection hintDirection = HintDirection.Hook;
    
    /** Off-screen graphics used to measure text outside of painting. */
    static final BufferedImage DM_IMG = new BufferedImage(16, 16, BufferedImage.TYPE_4BYTE_ABGR);
    /**
     * One shared static graphics context for all buttons; verticalResize sets its font before each
     * measurement, so the font from a previous call is never relied on.
     */
    static final Graphics2D DM_GRP = DM_IMG.createGraphics();
    
    /**
     * Resize component to fit the text vertically, using the current size.
     * @return the resulting height
     */
    int verticalResize() {
        // Uses the current width and height and applies the result with setSize.
        return verticalResize(true, getWidth(), getHeight());
    }
    
    /**
     * Compute the height needed to fit the text for the given bounds.
     * Has no effect unless vertical resize is enabled and there is text to display.
     * @param resize whether to apply the computed size to the component
     * @param width
     * @param height
     * @return the computed height, or the given height when no resize applies
     */
    int verticalResize(boolean resize, int width, int height) {
        // With vertical resize off, or a width that leaves no room inside two margins, the given
        // height is kept unchanged.
        if(!verticalResizable || width <= margin * 2) {
            return height;
        }
        if(text == null) {
            text = "";
        }
        String txtToDisplay = text;
        // Measures the translated string, the same one paintComponent draws, so the fitted height
        // matches what is shown.
        if(translate && Language.isLanguageSupported()) {
            txtToDisplay = Language.get(this);
        }
        if(txtToDisplay == null || txtToDisplay.isEmpty()) {
            return height;
        }
        
        DM_GRP.setFont(getFont());
        Icon ico = getIcon();
        
        FontMetrics fm = DM_GRP.getFontMetrics();
        // Mirrors the layout math of paintComponent so measurement and painting agree; for example
        // height 60 and ascent 12 give 30 + 6 - 2 = 34.
        int marginDist = height / 2 + fm.getAscent() / 2 - 2;
        boolean image = (ico != null && ico instanceof ImageIcon);
        int textDx = getLeftIndent(fm);
        int textW = width - margin * 2 - textDx;
        int textDy = marginDist;
        if(image) {
            // With an image icon the text starts one button height from the left, as in
            // paintComponent.
            textDx = height;
            textW =  width - textDx - marginDist;
        }
        int desiredSize = 0;
        if(wordBreak) {
            FontRenderContext frc = DM_GRP.getFontRenderContext();
            AttributedString as = new AttributedString(txtToDisplay);
            as.addAttribute(TextAttribute.FONT, getFont());
            // Lines are broken with a word break iterator, so the same breaks come out here as
            // in painting.
            BreakIterator wordInstance = BreakIterator.getWordInstance();
            LineBreakMeasurer lbm = new LineBreakMeasurer(as.getIterator(), wordInstance, frc);
            
            float wrappingWidth = wordBreak ? textW : Float.MAX_VALUE;      
            while (lbm.getPosition() < txtToDisplay.length()) {
                TextLayout layout = lbm.nextLayout(wrappingWidth);
                textDy = (int)(textDy + (layout.getAscent() + layout.getDescent() + layout.getLeading()));
             }
            // Fitted height is four margins plus the sum of ascent, descent and leading of every
            // wrapped line.
            desiredSize = margin * 4;
            lbm.setPosition(0);
            while (lbm.getPosition() < txtToDisplay.length()) {
                TextLayout layout = lbm.nextLayout(wrappingWidth);
                desiredSize = (int)(desiredSize + (layout.getAscent() + layout.getDescent() + layout.getLeading()));
             }
        } else {
            // Without word break the height is four margins plus one line; margin 10, ascent 12
            // and descent 3 give 40 + 15 = 55.
            desiredSize = margin * 4 + fm.getAscent() + fm.getDescent();
        }
        
        if(resize) {
            // Only applied when resize is true; setBounds passes false and uses the returned value
            // instead.
            setSize(width, desiredSize);
        }
        return desiredSize;
    }
    
    /**
     * Left indent of the text: margin plus half of the line height.
     * @param fm
     * @return
     */
    private int getLeftIndent(FontMetrics fm) {
        // The sum is divided as an int; margin 10 with ascent 12, descent 3 and leading 1 gives
        // 10 + 16 / 2 = 18.
        return margin + (fm.getAscent() + fm.getDescent() + fm.getLeading()) / 2;
    }
    
    /**
     * Set while setBounds is inside its resizing branch so a nested setBounds call takes the plain
     * path.
     */
    boolean boundsLock = false;

    @Override
    public void setBounds(int x, int y, int width, int height) {
        if(!boundsLock && verticalResizable) { // avoid recursive call
            boundsLock = true;
            try {
                // Replaces the requested height with the fitted one; verticalResize returns the
                // given height when no fitting applies.
                super.setBounds(x, y, width, verticalResize(false, width, height));
            } finally {
                boundsLock = false;
            }
        } else {
            super.setBounds(x, y, width, height);
        }
    }
    
    public boolean isWordBreak() {
        return wordBreak;
    }

    public void setWordBreak(boolean wordBreak) {
        this.wordBreak = wordBreak;
        // Wrapping changes the needed height, so it is recomputed right away.
        verticalResize();
    }
    
    public boolean isVerticalResize() {
        return verticalResizable;
    }
    
    /**
     * Allows vertical resize. If set to true will fit the Button to the text size.
     * @param verticalResize
     */
    public void setVerticalResize(boolean verticalResize) {
        this.verticalResizable = verticalResize;
        verticalResize();
    }

    /** Hint text */
    @Override
    public String getHintGeneral() {
        return hintGeneral;
    }
    
    public void setHintGeneral(String hintGeneral) {
        this.hintGeneral = hintGeneral;
    }
    
    /** Preferred hint tooltip direction choice. By default Hook. */
    @Override
    public HintDirection getHintDirection() {
        return hintDirection;
    }
    
    public void setHintDirection(HintDirection hintDirection) {
        this.hintDirection = hintDirection;
    }
    
    public int getThemeColorAspect() {
        return themeColorAspect;
    }

    public void setThemeColorAspect(int themeColorAspect) {
        this.themeColorAspect = themeColorAspect;
        repaint();
    }

    public boolean isThemeColors() {
        return themeColors;
    }

    public void setThemeColors(boolean themeColors) {
        this.themeColors = themeColors;
    }

    public String getActionCommand() {
        return actionCommand;
    }

    public void setActionCommand(String actionCommand) {
        this.actionCommand = actionCommand;
    }

    /**
     * Null is ignored; listeners are chained with AWTEventMulticaster, so several can be
     * registered and each gets every click.
     */
    public void addActionListener(ActionListener l) {
        if (l == null) {
            return;
        }
        actionListener = AWTEventMulticaster.add(actionListener, l);
    }

    public void removeActionListener(ActionListener l) {
        if (l == null) {
            return;
        }
        actionListener = AWTEventMulticaster.remove(actionListener, l);
    }

    public Button() {
        // Design-time look; attachTheme replaces the font, and the colors when themeColors is on,
        // once the button is used at runtime.
        setFont(defaultDesigntimeFont);
        setBackground(Color.darkGray);
        setForeground(Color.white);
        this.addMouseListener(mouseAdapter);
        this.addMouseMotionListener(mouseAdapter);
        // The button never takes keyboard focus; it reacts only to mouse events.
        setFocusable(false);
        requestFocusInWindow(false);
        setPreferredSize(new Dimension(150, 60));
    }

    public Button(String text, String actionCommand, int margin, int colorAspect) {
        // Each setter runs in turn, so setText and setMargin both trigger a height recomputation
        // with the values set so far.
        this();
        setText(text);
        setActionCommand(actionCommand);
        setMargin(margin);
        setThemeColorAspect(colorAspect);
    }

    public int getMargin() {
        return margin;
    }

    /** Space between edge of the button and its painted area. */
    public void setMargin(int margin) {
        this.margin = margin;
        verticalResize();
    }

    @Override
    public String getText() {
        return text;
    }

    /** Text to display on the button. */
    @Override
    public void setText(String text) {
        this.text = text;
        // The height is recomputed before layout is revalidated, so the new size takes part in
        // validation.
        verticalResize();
        invalidate();
        validate();
        repaint();
    }
    
    public boolean isTranslate() {
        return translate;
    }

    /**
     * Turn on/off string translation during run-time.
     * 
     * @param translate
     */
    public void setTranslate(boolean translate) {
        this.translate = translate;
        verticalResize();
        repaint();
    }

    @Override
    public Color getBackground() {
        // While pressed the fill is drawn one step darker, giving press feedback without extra
        // state in paintComponent.
        return mouseDown ? super.getBackground().darker() : super.getBackground();
    }

    /**
     * False in design time, where a dashed outline is drawn; set once by useInRuntime.
     */
    protected boolean runtimeUse = false;

    @Override
    protected void paintComponent(Graphics g) {
        // The instead hook replaces all built-in painting, including the before and after hooks.
        if(customPaintInstead != null) {
            customPaintInstead.draw(this, g);
            return;
        }
        if(customPaintBefore != null) {
            customPaintBefore.draw(this, g);
        }
        // Null text is stored back as an empty string so the string operations below never meet
        // null.
        if(this.text == null)
            this.text = "";
        String txtToDisplay = this.text;
        if(translate && Language.isLanguageSupported()) {
            txtToDisplay = Language.get(this);
        }
        
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        
        
        g.setColor(getBackground());
        // The fill leaves a margin-wide border of the component unpainted.
        g.fillRect(margin, margin, getWidth() - margin - margin, getHeight() - margin - margin);
        
        g.setColor(getForeground());
        g.setFont(getFont());
        Icon ico = getIcon();
        
        FontMetrics fm = g.getFontMetrics();
        // Baseline that roughly centers a single line vertically.
        int marginDist = getHeight() / 2 + fm.getAscent() / 2 - 2;
        boolean image = (ico != null && ico instanceof ImageIcon);
        int textDx = getLeftIndent(fm);
        int textW = getWidth() - margin * 2 - textDx;
        int textDy = marginDist;
        
        if(image) {
            Image img = ((ImageIcon) ico).getImage();
    
            // place image to top-left corner if there is text after it
            if (txtToDisplay != null && !txtToDisplay.isEmpty()) {
                // Icon is scaled to a square of three quarters of the height minus two margins,
                // inset by an eighth of the height plus a margin, and clipped to the width; height
                // 60 and margin 10 give a 25-pixel square at 17, 17, with text starting at x 60.
                int dx = (getHeight() * 6 / 8) - margin * 2;
                int indent = (getHeight() / 8) + margin;
                if(dx > getWidth() - indent) {
                    dx = getWidth() - indent;
                }
                g.drawImage(img, indent, indent, dx, dx, null);
                textDx = getHeight();
                textW =  getWidth() - textDx - marginDist;
            } else {
                // Without text the image is stretched over the whole filled area.
                g.drawImage(img, margin, margin, getWidth() - margin - margin,
                        getHeight() - margin - margin, null);
            }
        } 
        if(wordBreak) {
            FontRenderContext frc = g2d.getFontRenderContext();
            AttributedString as = new AttributedString(txtToDisplay);
            as.addAttribute(TextAttribute.FONT, getFont());
            BreakIterator wordInstance = BreakIterator.getWordInstance();
            LineBreakMeasurer lbm = new LineBreakMeasurer(as.getIterator(), wordInstance, frc);
            
            float wrappingWidth = wordBreak ? textW : Float.MAX_VALUE;      
            while (lbm.getPosition() < txtToDisplay.length()) {
                TextLayout layout = lbm.nextLayout(wrappingWidth);
                textDy = (int)(textDy + (layout.getAscent() + layout.getDescent() + layout.getLeading()));
             }
            // Wrapped text is drawn from the top, starting two margins down, not from the centered
            // baseline used for one line.
            textDy = margin * 2;
            lbm.setPosition(0);
            while (lbm.getPosition() < txtToDisplay.length()) {
                TextLayout layout = lbm.nextLayout(wrappingWidth);
                // Each line is advanced by its ascent before drawing and by descent and leading
                // after, so lines stack without overlap.
                textDy = (int)(textDy + layout.getAscent());
                layout.draw(g2d, textDx, textDy);
                textDy = (int)(textDy + (layout.getDescent() + layout.getLeading()));
             }

        } else {
            g.drawString(txtToDisplay, textDx, textDy);
        }
        
        // Dashed outline marks the button bounds in the designer; it uses the background color,
        // which darkens while pressed.
        if (!runtimeUse) {
            g.setColor(getBackground());
            float dash[] = { 5.0f, 5.0f };
            g2d.setStroke(new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1, dash, 0.0f));
            g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        }
        if(customPaintAfter != null) {
            customPaintAfter.draw(this, g);
        }
    }

    protected void attachTheme() {
        // The font always comes from the theme when one exists; colors only when themeColors is
        // set.
        GraphicsThemeIntf gt = GraphicsTheme.getGraphicsThemeIntf();
        if (gt != null) {
            setFont(gt.getDefaultFont(0));
            if (isThemeColors()) {
                setForeground(gt.getDefaultForeground(themeColorAspect));
                setBackground(gt.getDefaultBackground(themeColorAspect));
            }
        }
    }

    @Override
    public void useInRuntime() {
        attachTheme();
        // The theme is attached even when an enclosing TouchScreen is not in runtime use, but the
        // rest of the switch is skipped then.
        TouchScreen touchScreen = TouchScreen.find(this);
        if(touchScreen != null && touchScreen.isRuntimeUse() == false) {
            return;
        }
        // Guard makes the margin doubling and listener registration happen only once even if
        // called again.
        if(runtimeUse) return;
        runtimeUse = true;
        if(ComponentHelper.isDesignTimeHalfSize(this)) {
            // Half-size design layouts are shown at double scale at runtime, so the margin is
            // doubled to keep proportions.
            margin *= 2;
        }
        
        verticalResize();
        if(getParent() instanceof ActionListener) {
            // The parent becomes a listener only when it implements ActionListener.
            addActionListener((ActionListener)getParent());
        }
    }

    public void click() {
        if(actionListener != null) {
            // The action command falls back to the button text when unset; the event id is 0.
            actionListener.actionPerformed(new ActionEvent(this, 0, actionCommand == null ? text : actionCommand));
        }
    }
    
    public boolean isShowInLog() {
        return showInLog;
    }
    
    public void setShowInLog(boolean showInLog) {
        this.showInLog = showInLog;
    }
    
    boolean mouseDown = false;

    /**
     * Also registered as motion listener, but only press and release are handled.
     */
    MouseAdapter mouseAdapter = new MouseAdapter() {

        @Override
        public void mousePressed(MouseEvent e) {
            mouseDown = true;
            Button.this.repaint();
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            // A click fires only if the press happened on this button first, so a drag started
            // elsewhere does not trigger it.
            if (mouseDown) {
                if(showInLog) {
                    Log.info("Button \"" + getText() + "\" clicked");
                }
                try {
                    // Any failure of the action buffer is swallowed so the action listeners still
                    // run.
                    RaspuiActionBuffer.click(Button.this, e.getX(), e.getY());
                } catch (Exception ex) {
                    // action buffer errors must not prevent the click
                }
                click();
            }
            // Cleared after every release so the next paint shows the normal background.
            mouseDown = false;
            Button.this.repaint();
        }

    };
    
    RaspuiPage getParentPage() {
        Container c = getParent();
        // Walks up the container chain; returns null when no RaspuiPage encloses the button.
        while(c != null && !(c instanceof RaspuiPage)) {
            c = c.getParent();
        }
        return (RaspuiPage)c;
    }
    
    /**
     * Random per instance, so snapshots of the same button share one id for its lifetime.
     */
    String guid = UUID.randomUUID().toString();
    
    @Override
    public PageElementSnapshot getSnapshot() {
        PageElementSnapshot es = new PageElementSnapshot();
        Point p = new Point();
        p.setLocation(getLocation());
        // The location is in the parent's coordinates; it is converted into the enclosing page's
        // coordinates so snapshot positions are relative to the page.
        p = SwingUtilities.convertPoint(getParent(), p, getParentPage());
        es.setX(p.x);
        es.setY(p.y);
        es.setWidth(getWidth());
        es.setHeight(getHeight());
        es.setGuid(guid);
        String name = getName();
        if(name == null) {
            // Unnamed buttons are reported by their class's simple name.
            name = getClass().getSimpleName();
        }
        es.setName(name);
        es.setValue(getText());
        return es;
    }
    
    @Override
    public void debugClick(int x, int y) {
        Point p = new Point(x, y); 
        SwingUtilities.convertPointFromScreen(p, this);
        click();
    }
    
    /**
     * Static hooks apply to every Button at once; a later setter replaces the earlier hook, and
     * null turns a hook off.
     */
    private static CustomPaint customPaintBefore;
    private static CustomPaint customPaintInstead;
    private static CustomPaint customPaintAfter;
    
    public interface CustomPaint {
        void draw(Button b, Graphics g);
    }
    
    public static void setCustomPaintBefore(CustomPaint cp) {
        customPaintBefore = cp;
    }
    
    public static void setCustomPaintInstead(CustomPaint cp) {
        customPaintInstead = cp;
    }
    
    public static void setCustomPaintAfter(CustomPaint cp) {
        customPaintAfter = cp;
    }
}
