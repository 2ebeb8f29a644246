package eu.prideno.raspui.components;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

/**
 * Graphics Theme interface.
 */
public interface GraphicsThemeIntf {

    /**
     * Method paints background of the page.
     *
     * @param g graphics
     * @param path path of the background image
     */
    void paintBackground(Graphics2D g, String path);

    Color getTouchColor();

    boolean isAntialiasing();

    int getTimerInterval();

    /**
     * aspect chooses a colour variant. Edit passes its themeColorAspect.
     */
    Color getDefaultForeground(int aspect);

    Color getFocusColor();

    Color getDefaultBackground(int aspect);

    /**
     * Edit always asks for aspect 0.
     */
    Font getDefaultFont(int aspect);

    int getScreenWidth();

    int getScreenHeight();

}
