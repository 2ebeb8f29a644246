/*
 * Supplies the UI library with a dark theme: black background and white foreground by default, a
 * translucent red touch colour, a light blue focus colour and one 24-point dialog font. Its
 * constructor also registers a paint hook on Button that draws a half-transparent white outline
 * after normal painting. The screen size reported to the library comes from two static fields.
 */
package dgs.kioskstarter;

import eu.prideno.raspui.components.Button;
import eu.prideno.raspui.components.GraphicsThemeIntf;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

/**
 * Contains methods <br>for drawing background image/pattern <br>specifying touch color <br>the timer interval <br>choosing the colors (theme)
 */
public class GraphicsTheme implements GraphicsThemeIntf
{
    /**
     * Screen dimensions.
     */
    public static int SCREEN_WIDTH = 768;
    public static int SCREEN_HEIGHT = 768;

    Color clTouch = new Color(204, 0, 0, 0x7F);
    Color clBackground = new Color(0f, 0f, 0f);
    Color clForeground = new Color(1f, 1f, 1f);
    Color clFocus = new Color(180, 200, 255);

    Font font = new Font(Font.DIALOG, Font.PLAIN, 24);

    Color clBorders = new Color(1f, 1f, 1f, 0.5f);

    public GraphicsTheme()
    {
        Button.setCustomPaintAfter((b, g) -> {
            g.setColor(clBorders);

            int m = b.getMargin();
            // The loop runs once, as i goes from -1 to 0, so a single rectangle inset by the
            // margin is drawn. For a 100-pixel-wide button with margin 2, it starts at x 2 and is
            // 95 pixels wide.
            for (int i = -1; i < 0; i++)
            {
                g.drawRect(m, m, b.getWidth() - 1 - m * 2, b.getHeight() - 1 - m * 2);
                m++;
            }
        });
    }

    @Override
    public void paintBackground(Graphics2D g, String context)
    {

    }

    @Override
    public Color getTouchColor()
    {
        return clTouch;
    }

    @Override
    public boolean isAntialiasing()
    {
        return true;
    }

    @Override
    public int getTimerInterval()
    {
        return 20;
    }

    @Override
    public Color getDefaultForeground(int colorAspect)
    {
        // Aspect 0 gives white text on black, and any other aspect swaps the two colours,
        // mirroring getDefaultBackground.
        if (colorAspect == 0)
            return clForeground;
        return clBackground;
    }

    @Override
    public Color getFocusColor()
    {
        return clFocus;
    }

    @Override
    public Color getDefaultBackground(int colorAspect)
    {
        if (colorAspect == 0)
            return clBackground;
        return clForeground;
    }

    @Override
    public Font getDefaultFont(int fontAspect)
    {
        return font;
    }

    @Override
    public int getScreenWidth()
    {
        return SCREEN_WIDTH;
    }

    @Override
    public int getScreenHeight()
    {
        return SCREEN_HEIGHT;
    }
}
