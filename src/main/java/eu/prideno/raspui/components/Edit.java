/*
 * A touch-screen text field that stores its own text and caret index and paints the box, text,
 * caret and required mark itself rather than using a Swing text widget. Typed printable characters
 * go through addChar, while arrow, backspace and delete keys are turned into control codes for
 * raspuiFocusPlay, the same entry point the shared FocusControl uses to forward codes to whichever
 * client holds focus. Every edit ends in change(), which advances hints and fires an ActionEvent
 * carrying actionCommand. FocusControl's blink thread calls raspuiFocusRepaint to toggle the
 * caret, and useInRuntime swaps the dashed design-time look for the theme font and colors.
 */
package eu.prideno.raspui.components;

import eu.prideno.raspui.components.hints.HintDirection;
import eu.prideno.raspui.components.hints.HintDispatch;
import eu.prideno.raspui.components.hints.IRaspuiHintedComponent;
import eu.prideno.raspui.components.hints.IRaspuiValidatedComponent;
import eu.prideno.raspui.components.hints.ValidationError;
import eu.prideno.raspui.components.hints.Validator;
import eu.prideno.raspui.testable.IRaspuiTestable;
import eu.prideno.raspui.testable.PageElementSnapshot;
import eu.prideno.raspui.testable.RaspuiActionBuffer;

import java.awt.AWTEventMulticaster;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.UUID;

import javax.swing.SwingUtilities;

/**
 * Edit field.
 */
public class Edit extends RaspuiBaseTextComponent implements IRaspuiDesigntimeComponent, IRaspuiFocusClient, IRaspuiHintedComponent, IRaspuiValidatedComponent, IRaspuiTestable {

    /**
     * Inset in pixels between the component bounds and the painted box; useInRuntime doubles it
     * once for half-size design layouts.
     */
    int margin = 10;
    /**
     * Index into text where the next character is inserted, kept between 0 and text.length() by
     * raspuiFocusPlay and clamped again in paintComponent.
     */
    int caretPosition = 0;

    String text = "";
    /**
     * Shared by all instances, and still used for the required asterisk after a theme font has
     * replaced the component font.
     */
    static Font defaultDesigntimeFont = new Font(Font.DIALOG, Font.PLAIN, 16);

    public boolean isMarkRequired() {
        return markRequired;
    }

    public void setMarkRequired(boolean markRequired) {
        this.markRequired = markRequired;
        repaint();
    }

    // -- hints ----

    @Override
    public String getHintGeneral() {
        return hintGeneral;
    }


    public void setHintGeneral(String hintGeneral) {
        this.hintGeneral = hintGeneral;
    }

    @Override
    public HintDirection getHintDirection() {
        return hintDirection;
    }

    public void setHintDirection(HintDirection hintDirection) {
        this.hintDirection = hintDirection;
    }

    @Override
    public String getValidationRequirements() {
        return validationRequirements;
    }

    public void setValidationRequirements(String validationRequirements) {
        this.validationRequirements = validationRequirements;
    }

    // -- theme ---

    ActionListener actionListener;
    String actionCommand = "";
    boolean themeColors = true;
    FocusControl focusControl;
    /**
     * Aspect index passed to the theme's default foreground and background lookups in
     * useInRuntime.
     */
    int themeColorAspect = 0;


    String hintGeneral = "";
    HintDirection hintDirection = HintDirection.Hook;
    String validationRequirements = "";

    boolean markRequired = false;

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
        if (this.actionCommand==null) this.actionCommand = "";
    }

    /**
     * Listeners are chained with AWTEventMulticaster, so actionListener stays null until one is
     * added; null arguments are ignored.
     */
    public void addActionListener(ActionListener l) {
        if (l==null) return;
        actionListener = AWTEventMulticaster.add(actionListener, l);
    }
    public void removeActionListener(ActionListener l) {
        if (l==null) return;
        actionListener = AWTEventMulticaster.remove(actionListener, l);
    }




    // ------------------------------------------------------------------------------------

    public Edit() {
        // Every instance gets the same process-wide object, because getFocusControl returns a
        // single lazily created FocusControl.
        focusControl = FocusControl.getFocusControl(this);

        setFont(defaultDesigntimeFont);
        setBackground(Color.DARK_GRAY);
        setForeground(Color.white);
        addMouseListener(mouseAdapter);
        addMouseMotionListener(mouseAdapter);

        addKeyListener(keyAdapter);

        setPreferredSize(new Dimension(150, 60));
        setFocusable(true);
        requestFocusInWindow(true);

        // Routes Swing keyboard focus into FocusControl, so the component that owns keyboard focus
        // is also the one that gets control codes and the blinking caret.
        addFocusListener(new FocusAdapter() {

            @Override
            public void focusGained(FocusEvent e) {

                FocusControl focusControl = FocusControl.getFocusControl(Edit.this);
                focusControl.changeFocus(Edit.this);
            }
        });
    }

    /**
     * Called after every edit: HintDispatch.proceed runs first, then listeners get an ActionEvent
     * with id 0 and the current actionCommand.
     */
    public void change() {
        HintDispatch.proceed();
        if (actionListener!=null) {
            actionListener.actionPerformed(new ActionEvent(this, 0, actionCommand, 0));
        }

    }

    public int getMargin() {
        return margin;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    // -- component --

    @Override
    public String getText() {
        return text;
    }

    protected String getDisplayableText() {
        return text;
    }


    @Override
    public void setText(String text) {
        // Null is stored as the empty string, and the caret moves to the end, e.g. setText("abc")
        // leaves caretPosition at 3.
        if (text==null) text = "";
        this.text = text;
        caretPosition = text.length();

        repaint();
    }

    /**
     * Darkened while the mouse is pressed; paintComponent uses this color for the outer box and
     * the text, so the whole field shows the press.
     */
    @Override
    public Color getBackground() {
        return mouseDown ? super.getBackground().darker() : super.getBackground();
    }

    /**
     * Chooses between the background color and red for the outer box. Focused, null or empty text
     * counts as valid, so a field being typed into or left blank is not flagged; otherwise the
     * default Validator, if there is one, decides, and any ValidationError means invalid.
     */
    private boolean isValidForDisplay() {

        if (raspuiFocused) return true; // don't do any check while focused

        if (text==null) return true;
        if (text.length()==0) return true;


        ValidationError err = null;

        Validator validator = Validator.getDefaultValidator();
        if (validator !=null) {
            err = validator.validateComponent(this);
        }


        return err==null;

    }


    /**
     * False until useInRuntime runs; while false, paintComponent adds the dashed design-time
     * outline.
     */
    boolean runtimeUse = false;

    @Override
    protected void paintComponent(Graphics g) {

        String displayText = getDisplayableText();
        if (displayText==null) displayText="";

        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // The outer box leaves an 8-pixel strip on the right, where the required asterisk is
        // drawn.
        g.setColor(isValidForDisplay() ? getBackground() : Color.red);
        g.fillRect(margin, margin, getWidth() - margin - margin - 8, getHeight() - margin - margin);

        // The inner box, inset 2 pixels, is filled with the foreground or theme focus color, and
        // the text is drawn on it in the background color.
        g.setColor(raspuiFocused ? getFocusColor(): getForeground());
        g.fillRect(margin + 2, margin + 2, getWidth() - margin - margin - 4 - 8, getHeight() - margin - margin - 4);

        // Clamps against the displayable text so the substring taken for the caret x position
        // stays in range.
        if (caretPosition<0) caretPosition = 0;
        if (caretPosition>displayText.length()) caretPosition = displayText.length();


        g.setColor(getBackground());
        g.setFont(getFont());
        FontMetrics fm = g.getFontMetrics();
        // Baseline y that centers the font vertically: with height 60, font size 16 and a descent
        // of 4 it is (60 + 16) / 2 - 4 = 34, and textX = 60 - 34 = 26, so the left indent equals
        // the gap below the baseline.
        int marginDist = (getHeight() + getFont().getSize()) / 2 - fm.getDescent();
        int textX = getHeight() - marginDist;
        g.drawString(displayText, textX, marginDist);

        // Caret x is the pixel width of the text before the caret; the line is drawn only while
        // focused and in the visible half of the blink cycle, from 2 pixels below the baseline up
        // toward the top of the glyphs.
        int caretX = textX + fm.stringWidth(displayText.substring(0, caretPosition));
        if (raspuiFocused) {
            if (!caretBlink) g.drawLine(caretX, marginDist + 2, caretX, marginDist - g.getFont().getSize() + fm.getDescent());
        }


        if (markRequired) {
            g.setFont(defaultDesigntimeFont);
            // The asterisk sits in the 8-pixel strip right of the box, at one third of the height.
            g.drawString("*", getWidth() - margin - 8 + 4, getHeight() / 3);
        }

        if (!runtimeUse) {
            float[] dash = {5,5};
            g2d.setStroke(new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1, dash, 0));
            g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        }

    }

    /**
     * Switches to the runtime look at most once. It does nothing while an enclosing TouchScreen is
     * still in design mode; otherwise it doubles the margin for half-size layouts, applies the
     * theme's default font and, when theme colors are on, the theme colors for themeColorAspect,
     * and subscribes a parent that implements ActionListener.
     */
    @Override
    public void useInRuntime() {
        TouchScreen touchScreen = TouchScreen.find(this);
        if (touchScreen!=null) {
            if (!touchScreen.isRuntimeUse()) return;
        }
        if (runtimeUse) return;
        runtimeUse = true;
        if (ComponentHelper.isDesignTimeHalfSize(this)) margin *= 2;
        GraphicsThemeIntf gt = GraphicsTheme.getGraphicsThemeIntf();
        if (gt!=null) {
            setFont(gt.getDefaultFont(0));
            if (isThemeColors()){
                setForeground(gt.getDefaultForeground(themeColorAspect));
                setBackground(gt.getDefaultBackground(themeColorAspect));
            }
        }
        if (getParent() instanceof ActionListener) {
            addActionListener((ActionListener) getParent());
        }
    }

    // ---- mouse ----

    boolean mouseDown = false;

    /**
     * A press sets mouseDown and requests focus; a release after a press records the click with
     * RaspuiActionBuffer, ignoring any exception so click() still runs, then clears the pressed
     * state and repaints to drop the darker background.
     */
    MouseAdapter mouseAdapter = new MouseAdapter() {

        @Override
        public void mousePressed(MouseEvent e) {
            mouseDown = true;
            focus();

        }

        @Override
        public void mouseReleased(MouseEvent e) {

            if (mouseDown) {
                try {
                    RaspuiActionBuffer.click(Edit.this, e.getX(), e.getY());
                } catch (Exception ex) {
                }
                click();
            }
            mouseDown = false;
            Edit.this.repaint();
        }
    };


    public void click() {
        // Fires with the actionCommand, or with the text when actionCommand is null.
        if (actionListener!=null) actionListener.actionPerformed(new ActionEvent(Edit.this, 0,actionCommand==null ? text : actionCommand));
    }

    // -- keys --

    String alphabet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_@'.,\"&*()[] ";

    KeyAdapter keyAdapter = new KeyAdapter() {



        @Override
        public void keyTyped(KeyEvent e) {
            char c = e.getKeyChar();
            // Typed control characters are dropped, as control keys arrive through keyPressed;
            // addChar drops characters outside the alphabet.
            if (!Character.isISOControl(c)) {
                // addChar advances the caret itself
                addChar(""+c);
            }
        }
        // Navigation and deletion keys become FocusControlCode values handled by raspuiFocusPlay,
        // the same way as codes forwarded by FocusControl; printable input reaches the field only
        // through keyTyped.
        @Override
        public void keyPressed(KeyEvent e) {

            if (e.getKeyCode()==KeyEvent.VK_LEFT)  {
               raspuiFocusPlay(FocusControlCode.Left,"");
            }
            if (e.getKeyCode()==KeyEvent.VK_RIGHT) {
                raspuiFocusPlay(FocusControlCode.Right,"");
            }

            if (e.getKeyCode()==KeyEvent.VK_BACK_SPACE) {
                raspuiFocusPlay(FocusControlCode.Backspace,"");
            }
            if (e.getKeyCode()==KeyEvent.VK_DELETE) {
                raspuiFocusPlay(FocusControlCode.Delete,"");

            }
        }
    };

    public String getAlphabet() {
        return alphabet;
    }

    /**
     * A null or empty alphabet turns off filtering in addChar, so any character is accepted.
     */
    public void setAlphabet(String alphabet) {
        this.alphabet = alphabet;
    }

    /**
     * Inserts s at the caret and moves the caret forward by one. The alphabet test is a substring
     * check, so a character passes if it occurs anywhere in the alphabet. Example: text "ab",
     * caret 1, s "x": the left part is taken with caret 1, the post-increment reads 1 for the
     * right part and leaves caret 2, giving "axb".
     */
    public void addChar(String s) {
        if (s.length()==0) return;

        if (alphabet!=null && alphabet.length()>0) {
            if (!alphabet.contains(s)) return;
        }

        text = text.substring(0, caretPosition) + s + text.substring(caretPosition++);
        repaint();
        change();
    }

    // --- FOCUS ---------------------------------------------------------------------------

    boolean raspuiFocused = false;

    int focusPriority = 0;

    /**
     * Defers the focus change to the event thread, so it takes effect after the current event has
     * been handled.
     */
    public void focus() {
        EventQueue.invokeLater(()->{
            focusControl.changeFocus(this);
            repaint();
        });
    }

    public boolean isRaspuiFocused() {
        return raspuiFocused;
    }

    public void setRaspuiFocused(boolean raspuiFocused) {
        focusControl.changeFocus(this);
    }


    @Override
    public void raspuiFocusGained() {
        // Resets the blink so the caret shows at once, and takes Swing keyboard focus so key
        // events arrive here.
        caretBlink = false;
        raspuiFocused = true;
        requestFocus();
        repaint();
        HintDispatch.proceed();
    }

    @Override
    public void raspuiFocusLost() {
        raspuiFocused = false;
        repaint();
    }

    @Override
    public int raspuiFocusGetPriority() {
        return focusPriority;
    }

    public int getFocusPriority() {
        return focusPriority;
    }

    public void setFocusPriority(int focusPriority) {
        this.focusPriority = focusPriority;
    }

    /**
     * Flipped by raspuiFocusRepaint on each blink tick; the caret is drawn only while this is
     * false.
     */
    boolean caretBlink = false;


    @Override
    public void raspuiFocusRepaint() {
        caretBlink = !caretBlink;
        repaint();
    }

    /**
     * Applies one control code to the text and caret. Key inserts through addChar, which already
     * repaints and fires change, so it returns early. Backspace on "abc" with caret 2 gives "ac"
     * and caret 1; Delete with caret 1 gives "ac" and leaves the caret at 1. Left and Right only
     * move the caret and rely on the clamp below.
     */
    @Override
    public void raspuiFocusPlay(FocusControlCode ctrlCode, String ctrlData) {


        switch (ctrlCode) {
            case Key:
                addChar(ctrlData);
                return;
            case Left:
                caretPosition--;
                break;
            case Right:
                caretPosition++;
                break;
            case Backspace:
                if (caretPosition>0) {
                    int oldCaretPosition = caretPosition;
                    text = text.substring(0, --caretPosition) + text.substring(oldCaretPosition);
                }
                break;
            case Delete:
                if (caretPosition<text.length()) {
                    text = text.substring(0, caretPosition) + text.substring(caretPosition + 1);
                }
                break;
        }

        if (caretPosition>text.length()) caretPosition = text.length();
        if (caretPosition<0) caretPosition = 0;

        // Every edit restarts the blink with the caret visible before listeners are notified.
        caretBlink = false;
        repaint();
        change();
    }

    private Color getFocusColor() {
        // GraphicsTheme creates a base theme on first use, so this lookup always has a theme to
        // ask.
        return GraphicsTheme.getGraphicsThemeIntf().getFocusColor();
    }

    @Override
    public String getValue() {
        return getText();
    }

    /**
     * Walks up the parent chain to the first RaspuiPage, and returns null when there is none.
     */
    RaspuiPage getParentPage() {
        Container c;
        for (c=getParent(); c!=null && !( c instanceof RaspuiPage); c = c.getParent()) {
        }
        return (RaspuiPage) c;
    }


    /**
     * Random for each instance and fixed for its lifetime, so every snapshot of the same field
     * carries the same guid.
     */
    String guid = UUID.randomUUID().toString();

    /**
     * Builds a test snapshot with bounds in the page's coordinate space, the guid, the component
     * name (or the class simple name when unnamed) and the current text as value.
     */
    @Override
    public PageElementSnapshot getSnapshot() {
        PageElementSnapshot es = new PageElementSnapshot();

        Point p = new Point();
        p.setLocation(getLocation());
        // getLocation is in the parent's coordinates, so it is converted from the parent into the
        // enclosing page's coordinates.
        p = SwingUtilities.convertPoint(getParent(), p, getParentPage());


        es.setX(p.x);
        es.setY(p.y);
        es.setWidth(getWidth());
        es.setHeight(getHeight());
        es.setGuid(guid);

        String name = getName();
        if (name==null) name = getClass().getSimpleName();

        es.setName(name);

        es.setValue(getValue());

        return es;
    }

    /**
     * Focus is deferred to the event thread, but click fires at once, so listeners run before the
     * focus change takes effect.
     */
    @Override
    public void debugClick(int x, int y) {
        Point p = new Point(x,y);
        SwingUtilities.convertPointFromScreen(p,this);
        focus();
        click();
    }
}
