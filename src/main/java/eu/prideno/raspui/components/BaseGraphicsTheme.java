/*
 * Supplies fixed theme values: a white full-screen background, red touch color, pale red focus
 * color, white text on dark gray, a 12-point plain Dialog font, antialiasing on, a timer interval
 * of 100 and a 1280 by 800 screen. Aspect and background arguments are ignored, so every aspect
 * and background id gets the same result.
 */
package eu.prideno.raspui.components;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

/**
 * <p>
 * Base theme that provides our own defaults for the following settings:
 * <ul>
 * <li>Default font
 * <li>Default foreground and background colors for various themed elements
 * <li>Default option for anti-aliasing
 * <li>Screen size
 * </ul>
 */
public class BaseGraphicsTheme implements GraphicsThemeIntf {
    
    @Override
    public void paintBackground(Graphics2D g, String backgroundId) {
        // The backgroundId is not used, and the fill covers the size from getScreenWidth and
        // getScreenHeight, so a subclass that overrides the screen size also changes the painted
        // area.
        g.setColor(Color.white);
        g.fillRect(0, 0, getScreenWidth(), getScreenHeight());
    }

    @Override
    public Color getTouchColor() {
        return Color.RED;
    }
    
    @Override
    public boolean isAntialiasing() {
        return true;
    }
    
    @Override
    public int getTimerInterval() {
        return 100;
    }
    
    @Override
    public Color getDefaultForeground(int colorAspect) {
        return Color.WHITE;
    }

    @Override
    public Color getFocusColor() {
        // A new Color is built on each call from the float components 1.0, 0.8 and 0.8.
        return new Color(1.0f, 0.8f, 0.8f);
    }

    @Override
    public Color getDefaultBackground(int colorAspect) {
        return Color.DARK_GRAY;
    }

    @Override
    public Font getDefaultFont(int fontAspect) {
        return new Font("Dialog", Font.PLAIN, 12);
    }
    
    @Override
    public int getScreenWidth() {
        return 1280;
    }
    
    @Override
    public int getScreenHeight() {
        return 800;
    }
}
